/*
 * Reads display metrics: a lazily created singleton exposes the DisplayMetrics of the first
 * context it sees, and static helpers map the raw density factor to a named density bucket whose
 * toString is the resource qualifier, such as "xhdpi". Static methods also set and clear a refresh
 * flag.
 */
package br.com.galrodex.timwidget.timmusic.hardware;

import android.content.Context;
import android.util.DisplayMetrics;

public final class Screen {

    private static Screen instance;

    public final DisplayMetrics metrics;

    private final Context context;

    public static synchronized Screen getInstance(Context context) {
        // The metrics are read once from the first context; contexts passed on later calls do not
        // refresh them.
        if (instance == null) instance = new Screen(context);
        return instance;
    }

    private Screen(Context context) {
        metrics = context.getResources().getDisplayMetrics();
        this.context = context;
    }

    public static Density getDensity(Context context) {
        float density = getRawDensity(context);
        // Each threshold is an inclusive upper bound checked in order: 1.5 gives HDPI, 2.625 gives
        // XXHDPI, and anything above 3 gives XXXHDPI.
        return density <= 0.75f ? Density.LDPI
            : density <= 1 ? Density.MDPI
            : density <= 1.35f ? Density.TVDPI
            : density <= 1.5f ? Density.HDPI
            : density <= 2 ? Density.XHDPI
            : density <= 3 ? Density.XXHDPI
            : Density.XXXHDPI;
    }

    public static float getRawDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * Set by NetworkReceiver while a connection of the preferred kind is up, so content loaded from
     * the network can be refreshed; cleared when no connection is found.
     */
    private static volatile boolean refreshPending;

    public static void prepareToRefresh() {
        refreshPending = true;
    }

    public static void upToDate() {
        refreshPending = false;
    }

    /**
     * Screen Density.
     */
    public enum Density {

        LDPI("ldpi"),
        MDPI("mdpi"),
        TVDPI("tvdpi"),
        HDPI("hdpi"),
        XHDPI("xhdpi"),
        XXHDPI("xxhdpi"),
        XXXHDPI("xxxhdpi");

        private final String value;

        Density(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }
    }

}
