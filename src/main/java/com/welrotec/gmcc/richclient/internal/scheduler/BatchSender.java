package com.welrotec.gmcc.richclient.internal.scheduler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.welrotec.gmcc.richclient.connector.AndroidContextResolver;
import com.welrotec.gmcc.richclient.connector.GMCCConnector;
import com.welrotec.gmcc.richclient.connector.GMCCConnectorException;
import com.welrotec.gmcc.richclient.connector.GMCCConnectorInternal;
import com.welrotec.gmcc.richclient.connector.response.GMCCResponse;
import com.welrotec.gmcc.richclient.controller.GMCCReceiverService;
import com.welrotec.gmcc.richclient.internal.storage.ScheduleState;

import java.util.ArrayList;

/**
 * Maintains the sending of error and or delivery feedback.
 *
 */
public class BatchSender {
	private static final String LOG_TAG = BatchSender.class.getSimpleName();
	
	private BatchSender(){};
	
	/**
	 * Schedules an alarm for a later batch sending and sends the pending batches now.
	 */
	public static void scheduleBatch() {
		//nothing is scheduled in seeding state 30
		if(PushHelper.getSeedingState() != GMCCConnector.SEEDING_STATE_TERMINATED && PushHelper.getStoredCount() > 0) {
			// Each call re-arms a 10 minute alarm. The same request code and FLAG_UPDATE_CURRENT
			// give the same PendingIntent, so the new time replaces the earlier alarm.
			long time = SystemClock.elapsedRealtime() + 10 * 60 * 1000;
			final Context ctx = AndroidContextResolver.getContext();
			final Intent intent = new Intent(ctx, GMCCReceiverService.class);
			intent.setAction("com.welrotec.gmcc.richclient.BATCH_SENDING");
			final PendingIntent pendingIntent = PendingIntent.getService(ctx, 46224000, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			final AlarmManager alarmManager = (AlarmManager) AndroidContextResolver.getContext().getSystemService(Context.ALARM_SERVICE);
			alarmManager.set(AlarmManager.ELAPSED_REALTIME, time, pendingIntent);
			PushHelper.setAllTicks(true);
			sendPendingBatches();
		}
	}
	/**
	 * Sends a batch of item record.
	 * 
	 * @param item the stored batch
	 * @return true if the server accepted the batch
	 */
	private static boolean sendBatchItem(ScheduleState item) {
		GMCCResponse response = null;
		try {
			String data = item.getData();
			GMCCConnectorInternal connector = GMCCConnectorInternal.getInstance();

			if(item.getChannel() == 1) {
				response = connector.sendBatchFeedbacks(data);
			}
		} catch (GMCCConnectorException e) {
			// a failed send counts as unsuccessful
		}
		// A thrown connector error, a null response and an unsuccessful response all count as
		// failure.
		return response != null && response.isSuccessful();
	}
	/**
	 * Sends all pending delivery and error records to the server while the network is available,
	 * the client is authenticated and the seeding state is not 30. Cancels the batch alarm once
	 * the queue is empty.
	 */
	public static void sendPendingBatches() {
		//check network 
		if(!PushHelper.isNetworkConnected() || !PushHelper.isAuthenticated()) {
			return;
		}
		if(PushHelper.getSeedingState() == GMCCConnector.SEEDING_STATE_TERMINATED) {
			return;
		}
		//read database
		ArrayList<ScheduleState> entries = (ArrayList<ScheduleState>) PushHelper.getPendingEntries();
		if(entries != null && entries.size() > 0) {
			// Network, authentication and seeding state are checked again before each item because
			// they can change while earlier items are sent.
			for(ScheduleState item : entries) {
				//check network 
				if(!PushHelper.isNetworkConnected() || !PushHelper.isAuthenticated()) {
					break;
				}
				if(PushHelper.getSeedingState() == GMCCConnector.SEEDING_STATE_TERMINATED) {
					break;
				}
				PushHelper.clearTick(item.getId(), false);
				// Entries are addressed by their id, the record key for clear, remove and update.
				if(sendBatchItem(item)) {
					//if success, remove entry from database
					PushHelper.removeSendingEntry(item.getId());
				} else {
					// if fail, increase the level 
					item.setLevel(item.getLevel() + 1);
					PushHelper.updateAttemptCount(item.getId(), item.getLevel());
				}
			}
			// The cancel uses the same action and request code as scheduleBatch so the
			// PendingIntent matches and the alarm is actually removed.
			if(PushHelper.getStoredCount() <= 0) {
				//cancel the alarm
				AlarmManager alarmManager = (AlarmManager)AndroidContextResolver.getContext().getSystemService(Context.ALARM_SERVICE);
				Intent intent = new Intent(AndroidContextResolver.getContext(), GMCCReceiverService.class);
				intent.setAction("com.welrotec.gmcc.richclient.BATCH_SENDING");
				alarmManager.cancel(PendingIntent.getService(AndroidContextResolver.getContext(), 46224000, intent, PendingIntent.FLAG_CANCEL_CURRENT));
			}
		}
	}
}
