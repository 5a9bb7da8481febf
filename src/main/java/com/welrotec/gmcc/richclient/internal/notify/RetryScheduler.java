package com.welrotec.gmcc.richclient.internal.notify;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.welrotec.gmcc.richclient.connector.AndroidContextResolver;
import com.welrotec.gmcc.richclient.controller.GMCCReceiverService;
import com.welrotec.gmcc.richclient.internal.callback.StringMatcher;
import com.welrotec.gmcc.richclient.internal.scheduler.PushHelper;
import com.welrotec.gmcc.richclient.internal.storage.QueuedItem;

/**
 * The feedback queue: stores each feedback JSON as a queued request of the feedback channel (1)
 * and arms the REQUEST_QUEUE alarm, which turns the queue into batches one minute after the
 * latest feedback.
 */
public final class RetryScheduler implements StringMatcher {

	private static final int FEEDBACK_CHANNEL = 1;

	private static final long QUEUE_DELAY = 60 * 1000;

	/**
	 * @param value the feedback JSON
	 * @return true if the feedback was queued
	 */
	@Override
	public boolean matches(String value) {
		boolean stored = PushHelper.storeQueuedItem(new QueuedItem(FEEDBACK_CHANNEL, value));
		if (stored) {
			// The same request code and FLAG_UPDATE_CURRENT give the same PendingIntent, so the new
			// time replaces an earlier alarm.
			Context ctx = AndroidContextResolver.getContext();
			Intent intent = new Intent(ctx, GMCCReceiverService.class);
			intent.setAction(GMCCReceiverService.ACTION_GMCC_REQUEST_QUEUE);
			PendingIntent pendingIntent = PendingIntent.getService(ctx, 46224001, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
			alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + QUEUE_DELAY, pendingIntent);
		}
		return stored;
	}
}
