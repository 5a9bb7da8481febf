/*
 * Forwards content change notifications to one listener, tagged with the loader id fixed at
 * construction, so one listener can tell several observers apart.
 */
package br.com.galrodex.timwidget.timmusic.os;

import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;

public final class AppObserver extends ContentObserver {

	public interface OnContentChangeListener {
		void onContentChange(int loaderId);
	}

	private final int loaderId;

	private OnContentChangeListener onContentChangeListener;

	public AppObserver(int loaderId) {
		// Binding the handler to the main looper delivers onChange on the UI thread.
		super(new Handler(Looper.getMainLooper()));
		this.loaderId = loaderId;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		if (onContentChangeListener != null) {
			onContentChangeListener.onContentChange(loaderId);
		}
	}

	public void setOnContentChangeListener(OnContentChangeListener listener) {
		this.onContentChangeListener = listener;
	}

}
