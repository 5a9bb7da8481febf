/*
 * Routes an Android trim-memory level to one of three callbacks on a component: running-state
 * pressure, hidden UI, or background LRU-list pressure, through a static dispatcher nested in the
 * interface.
 */
package br.com.galrodex.timwidget.timmusic.app.component;

import android.content.ComponentCallbacks2;
import android.util.Log;

public interface MemoryManagement {
    String TAG = MemoryManagement.class.getSimpleName();
    String LOW_MEMORY_MESSAGE = "memória baixa; apps em background comprometidas";

    void onRunningState(int level);
    void onUiHidden();
    void onBackgroundLruList(int level);

    final class MemoryTrimDispatcher {
        private MemoryTrimDispatcher() {}

        public static void onTrimMemory(MemoryManagement component, int level) {
            Log.d(TAG, "Memória level " + level);

            // The thresholds rely on the platform constants rising in order: level 15 goes to
            // onRunningState, 20 to onUiHidden, and 40 to onBackgroundLruList.
            if (level <= ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL) {
                component.onRunningState(level);

            } else if (level <= ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
                component.onUiHidden();

            } else {
                component.onBackgroundLruList(level);
            }
        }
    }
}
