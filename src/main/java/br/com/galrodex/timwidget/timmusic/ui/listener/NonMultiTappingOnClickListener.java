/*
 * Wraps a click handler so taps that come too fast are dropped: a click is passed on only when at
 * least 1000 ms of elapsed realtime have passed since the last click that was passed on.
 */
package br.com.galrodex.timwidget.timmusic.ui.listener;

import android.os.SystemClock;
import android.view.View;

public final class NonMultiTappingOnClickListener implements View.OnClickListener {

    public interface OnClickListener {
        void onClick(View v);
    }

    private static final int SECOND = 1000;
    private final OnClickListener onClickListener;
    private long lastClickTime;

    public NonMultiTappingOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public void onClick(View v) {
        if (!isClickIntervalLessThanOneSecond()) {
            // Set only for clicks that are passed on, so ignored taps don't extend the wait.
            lastClickTime = SystemClock.elapsedRealtime();
            onClickListener.onClick(v);
        }
    }

    private boolean isClickIntervalLessThanOneSecond() {
        return SystemClock.elapsedRealtime() - lastClickTime < SECOND;
    }
}
