/*
 * Builds the path of a "layout" folder under the app's internal cache directory, without creating
 * it.
 */
package br.com.galrodex.timwidget.timmusic.os;

import android.content.Context;

import java.io.File;

public class LayoutCacheDirectory {

    private static final String LAYOUT_DIR_NAME = "layout";

    public static File getDir(Context context) {

        File cacheDir = new File(context.getCacheDir().getPath());

        return new File(cacheDir, LAYOUT_DIR_NAME);
    }
}
