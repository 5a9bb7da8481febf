/*
 * Exposes the device's release name and API level and tests whether that level reaches a given
 * API.
 */
package br.com.galrodex.timwidget.timmusic.os;

import android.os.Build;

public final class Version {

    public static final String NAME = Build.VERSION.RELEASE;

    public static final int API_LEVEL = Build.VERSION.SDK_INT;

    private Version() {

    }

    public static boolean isCompatibleWith(int api) {

        return API_LEVEL >= api;
    }
}
