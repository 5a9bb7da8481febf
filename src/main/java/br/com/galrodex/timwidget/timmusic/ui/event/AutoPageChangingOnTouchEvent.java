/*
 * Forwards every touch to the Paginator's own onTouch and returns its result, so normal swiping
 * still works, while pausing automatic page changing; paging resumes only on ACTION_UP, when the
 * finger lifts.
 */
package br.com.galrodex.timwidget.timmusic.ui.event;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

import br.com.galrodex.timwidget.timmusic.ui.Paginator;

@SuppressLint("ClickableViewAccessibility")
public final class AutoPageChangingOnTouchEvent implements View.OnTouchListener {

	private Paginator paginator;

	public AutoPageChangingOnTouchEvent(Paginator paginator) {
		this.paginator = paginator;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean returnValue = this.paginator.onTouch(v, event);
		// Called on every event, moves included, so the pause lasts for the whole gesture.
		this.paginator.stopAutoPageChanging();
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			this.viewPagerOnPressFinished();
			break;
		case MotionEvent.ACTION_DOWN:
		default:
			break;
		}
		return returnValue;
	}

	private void viewPagerOnPressFinished() {
		this.paginator.continueAutoPageChanging();
	}

}
