/*
 * Returns the app-private "layout" directory via Context.getDir, which creates it when absent.
 */
package br.com.galrodex.timwidget.timmusic.os;

import android.content.Context;

import java.io.File;

public final class LayoutDirectory {

    public static final String NAME = "layout";

    public static  File getDir(Context context) {

        return context.getDir(NAME, Context.MODE_PRIVATE);
    }


}
