/*
 * Advances a ViewPager one page on each timer tick, wrapping from the last page back to the first,
 * and skips ticks while the pager is being touched. Each tick, on the timer's thread, installs the
 * single shared worker as the touch listener and posts it to run on the pager's UI thread. The
 * worker keeps the touch flag across ticks.
 */
package br.com.galrodex.timwidget.timmusic.task;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.TimerTask;

/**
 * Task de troca automática de página em um {@code ViewPager}
 */

public class AutoSwipeTask extends TimerTask {

    /**
     * Held weakly so the pager can be collected; after that, ticks do nothing.
     */
    final WeakReference<ViewPager> viewPagerReference;
    private final SwipeWorker swipeWorker = new SwipeWorker();

    public AutoSwipeTask(ViewPager viewPager) {
        viewPagerReference = new WeakReference<>(viewPager);
    }

    @Override
    public void run() {
        final ViewPager viewPager = viewPagerReference.get();
        if (viewPager != null) {
            viewPager.setOnTouchListener(swipeWorker);
            viewPager.post(swipeWorker);
        }
    }

    private final class SwipeWorker implements Runnable, View.OnTouchListener {

        private boolean pagerPressed;

        @Override
        public void run() {
            ViewPager viewPager = viewPagerReference.get();
            if (viewPager != null && !pagerPressed) {
                if (isLastPage(viewPager)) {
                    swipeToFirstPage(viewPager);
                } else {
                    swipe(viewPager);
                }
            }
        }

        private void swipe(ViewPager viewPager) {
            int currentItemIndex = viewPager.getCurrentItem();
            viewPager.setCurrentItem(++currentItemIndex, true);
        }

        private void swipeToFirstPage(ViewPager viewPager) {
            viewPager.setCurrentItem(0, true);
        }

        private boolean isLastPage(ViewPager viewPager) {
            boolean isLast = false;
            // A missing adapter throws here; the exception is swallowed and the page counts as not
            // last, so swipe runs instead.
            try {
                PagerAdapter adapter = viewPager.getAdapter();
                int currentItem = viewPager.getCurrentItem();
                int lastItem = adapter.getCount() - 1;
                isLast = currentItem == lastItem;
            } catch (NullPointerException ignore) {
            }
            return isLast;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            pagerPressed = event.getAction() != MotionEvent.ACTION_UP;
            // Returning false leaves the event to the pager, so manual swiping keeps working.
            return false;
        }
    }
}
