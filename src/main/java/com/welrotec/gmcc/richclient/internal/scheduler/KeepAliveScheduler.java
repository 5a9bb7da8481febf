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
import com.welrotec.gmcc.richclient.connector.action.KeepAlive;
import com.welrotec.gmcc.richclient.connector.response.KeepAliveResponse;
import com.welrotec.gmcc.richclient.controller.GMCCReceiverService;
import com.welrotec.gmcc.richclient.internal.storage.KeepAliveConfig;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Handler for scheduling keep alive polls
 *
 */
public class KeepAliveScheduler {
	private static final String LOG_TAG = KeepAliveScheduler.class.getSimpleName();
	
	public KeepAliveScheduler(){};
	/**
	 * Calculates the delay between now and an absolute time, reading the date as UTC
	 * @param schedule - The UTC time to schedule
	 * @return the delay in milliseconds, 0 if there is no schedule
	 */
	private static long getDelayMs(Date schedule){
		long timeMs = 0;
		if(schedule != null){
			SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
			parser.setTimeZone(TimeZone.getTimeZone("UTC"));
			SimpleDateFormat outParser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
			Date scheduled = null;
			try {
				// This is the inverse of the shift in delayToDate. A stored schedule is formatted
				// in the default zone and read back as UTC, which recovers the original instant to
				// the second.
				scheduled = parser.parse(outParser.format(schedule));
			} catch (ParseException e) {
				//Should never reach this error
			}
			if(scheduled != null){
				timeMs = scheduled.getTime() - new Date().getTime();
			}
		}
		return timeMs;
	}
	
	/**
	 * The returned Date is not the due instant itself. It is shifted by the default zone offset,
	 * and getDelayMs undoes that shift. Milliseconds are dropped by the pattern.
	 */
	private static Date delayToDate(long delay){
		Date schedule = new Date();
		schedule.setTime(schedule.getTime() + delay);
		SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		parser.setTimeZone(TimeZone.getTimeZone("UTC"));
		SimpleDateFormat outParser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		Date scheduled = null;
		try {
			scheduled = outParser.parse(parser.format(schedule));
		} catch (ParseException e) {
			//Should never reach this error
		}
		return scheduled;
	}
	/**
	 * Schedule a keepAlive message
	 * @param delay the requested delay
	 * @param min the minimum delay
	 * @param reduce whether the delay is divided by 5
	 */
	private void scheduleAlarm(long delay, long min, boolean reduce ) {
		long dely = delay;
		if(reduce) {
			dely = (delay / 5);
		}
		long final_delay = dely < min ? min : dely;
		long time = SystemClock.elapsedRealtime() + final_delay;
		Date schedule = delayToDate(final_delay);
		Context ctx = AndroidContextResolver.getContext();
		Intent intent = new Intent(ctx, GMCCReceiverService.class);
		intent.setAction("com.welrotec.gmcc.richclient.KEEP_ALIVE");
		PendingIntent pendingIntent = PendingIntent.getService(ctx, 46222000, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager alarmManager = (AlarmManager)AndroidContextResolver.getContext().getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.ELAPSED_REALTIME, time, pendingIntent);
		// Saved as not enabled, with a schedule set. checkKeepAlive then sends nothing until the
		// stored config is enabled or has no schedule.
		PushHelper.saveKeepAliveConfig(new KeepAliveConfig(delay, false, schedule));
	}
	/**
	 * Send an update request to the server.
	 * @param schedule the current keep alive configuration
	 * @param dormant whether the dormant keep alive is sent
	 */
	private void keepAliveRequest(KeepAliveConfig schedule, boolean dormant) {
		KeepAliveResponse response = null;
		GMCCConnectorException exception = null;
		if (dormant) {
			try {
				response = GMCCConnectorInternal.getInstance().dormantKeepAlive();
			} catch (GMCCConnectorException e) {
				exception = e;
			}
		} else {
			try {
				response = GMCCConnectorInternal.getInstance().keepAlive();
			} catch (GMCCConnectorException e) {
				exception = e;
			}
		}
		long final_min = 6 * 60 * 60 * 1000;
		if (exception != null || response == null || !response.isSuccessful() || response.getKeepAlive() == null) {
			// Any failure retries at one fifth of the stored interval, with a 6 hour floor. For
			// example, a 48 hour interval gives 9.6 hours.
			scheduleAlarm(schedule.getInterval(), final_min, true);
		} else {
			KeepAlive keepAlive = response.getKeepAlive();

			final long min = 6 * 60 * 60 * 1000;
			long time = keepAlive == null ? PushHelper.getKeepAliveConfig().getInterval() : keepAlive.getRequestInterval(); 
			scheduleAlarm(time, min, false);
			
			// Seeding state changes from the response are applied after the next alarm is set.
			KeepAliveHandler fsm = new KeepAliveHandler();
			fsm.handleSeedingState(keepAlive);
		}
		
	}
	/**
	 * Load the last scheduled request and reschedule another update
	 */
	public void reschedule() {
		KeepAliveConfig config = PushHelper.getKeepAliveConfig();
		scheduleAlarm(config.getInterval(), 6 * 60 * 60 * 1000 , false);
	}
	/**
	 * Sends a keep alive request if one is due.
	 */
	public void checkKeepAlive() {
		if(PushHelper.isNetworkConnected()) {
			KeepAliveConfig schedule = PushHelper.getKeepAliveConfig(); 
			if(schedule.isEnabled() || schedule.getSchedule() == null) { //If schedule is null one has not been scheduled already, and it is ok to continue
				int seedState = PushHelper.getSeedingState(); 
				boolean authenticated = PushHelper.isAuthenticated();
				KeepAliveConfig config = PushHelper.getKeepAliveConfig();
				if(seedState == GMCCConnector.SEEDING_STATE_DORMANT) {
					keepAliveRequest(config, true);
				} else if(seedState == GMCCConnector.SEEDING_STATE_ACTIVE) {
					if(authenticated) {
						keepAliveRequest(config, false);
					} else {
						keepAliveRequest(config, true);
					}
				} else if (seedState == GMCCConnector.SEEDING_STATE_NON_SEEDING && authenticated) {
					keepAliveRequest(config, false);
				}
			}
		}
	}
	/**
	 * Schedules the alarm at the stored scheduled time.
	 */
	public void scheduleFromLastSent() {
		KeepAliveConfig config = PushHelper.getKeepAliveConfig();
		long delay = getDelayMs(config.getSchedule());
		scheduleAlarm(delay, 0, false);
		// scheduleAlarm stored the remaining delay as the interval: the stored interval is kept.
		KeepAliveConfig scheduled = PushHelper.getKeepAliveConfig();
		PushHelper.saveKeepAliveConfig(new KeepAliveConfig(config.getInterval(), scheduled.isEnabled(), scheduled.getSchedule()));
	}
	
	
}
