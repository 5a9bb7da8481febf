/*
 * Timer job that advances a ViewPager one page per run, wrapping from the last page back to the
 * first.
 */
package br.com.galrodex.timwidget.timmusic.task;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;

import java.util.TimerTask;

public final class ChangePageTask extends TimerTask {

	private ViewPager viewPager;
	private Context context;

	public ChangePageTask(ViewPager viewPager, Context context) {
		this.viewPager = viewPager;
		this.context = context;
	}

	@Override
	public void run() {
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isCurrentPageTheLastOne()) {
					toTheFirstPage();
				} else {
					try {
						next();
					} catch (NullPointerException exception) {
						// Inside the Runnable this is the timer task's cancel, so a failing page
						// change stops further runs.
						cancel();
					}
				}
			}
		});
	}

	private void toTheFirstPage() {
		viewPager.setCurrentItem(0, true);
	}

	private void next() {
		viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
	}

	private boolean isCurrentPageTheLastOne() {
		boolean isLastPage = false;
		try {
			// With three pages, item 2 equals 3 - 1 and wraps to 0; a missing adapter throws, is
			// caught, and counts as not last.
			if (viewPager.getCurrentItem() == (viewPager.getAdapter().getCount() - 1)) {
				isLastPage = true;
			}
		} catch (NullPointerException exception) {
		}

		return isLastPage;
	}

}
