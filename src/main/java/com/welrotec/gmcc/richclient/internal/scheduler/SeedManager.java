package com.welrotec.gmcc.richclient.internal.scheduler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;

import com.welrotec.gmcc.richclient.authentication.Authentication;
import com.welrotec.gmcc.richclient.authentication.AuthenticationCallback;
import com.welrotec.gmcc.richclient.authentication.AuthenticationException;
import com.welrotec.gmcc.richclient.authentication.AuthenticationFactory;
import com.welrotec.gmcc.richclient.authentication.AuthenticationResult;
import com.welrotec.gmcc.richclient.connector.AndroidContextResolver;
import com.welrotec.gmcc.richclient.connector.GMCCConnector;
import com.welrotec.gmcc.richclient.controller.GMCCReceiverService;
import com.welrotec.gmcc.richclient.internal.config.AppConfig;
import com.welrotec.gmcc.richclient.internal.config.ConfigKey;
import com.welrotec.gmcc.richclient.internal.marker.Marker;
import com.welrotec.gmcc.richclient.internal.storage.SeedRecord;

/**
 * Main entrance point for all Old authentication scheduling.
 */
public final class SeedManager {

	private static final String LOG_TAG = SeedManager.class.getSimpleName();
	/**
	 * Both authentication methods share this callback. Code 1 ends seeding by deleting the seed
	 * record. Any other code schedules the next SEED_ACTIVATION_TICK alarm, based on the stored
	 * attempt count.
	 */
	private AuthenticationCallback callback = new AuthenticationCallback() {
		
		@Override 
		public void result(AuthenticationResult result) {
			if(result.getCode() == AuthenticationResult.AUTHENTICATION_SUCCESS) {
				PushHelper.deleteSeedingConfig(AppConfig.getInstance().getValue(ConfigKey.project_external_id));
				return;
			}
			SeedRecord seed = PushHelper.loadSeedingConfig();
			if(seed == null) {
				return;
			}
			long delay = 0;
		
			final long maxDelay = 108 * 3600 * 1000; // 4.5 days
			
			int attempts = seed.getAttemptCount();
			if(attempts <= 0) {
				delay = 10 * 60 * 1000; //first try at 10 minutes
			} else if(attempts > 15) {
				//after 15 failed attempts every retry waits the maximum delay
				delay = maxDelay;
			} else {
				//for the nth failed attempt the next one is scheduled after 10 minutes * 2^(n - 1), capped at maxDelay
				delay = (long) (10 * 60 * 1000 * Math.pow(2, attempts - 1));
				// Example: attempt 10 gives 5,120 minutes, about 85 hours. Attempt 11 gives 10,240
				// minutes, which is over 108 hours, so the cap applies.
				if(delay > maxDelay) {
					delay = maxDelay;
				}
			}
			// The alarm is based on time since boot, so wall clock changes do not move it.
			// ELAPSED_REALTIME does not wake the device.
			long time = SystemClock.elapsedRealtime() + delay;
			Context ctx = AndroidContextResolver.getContext();
			Intent intent = new Intent(ctx, GMCCReceiverService.class);
			intent.setAction("com.welrotec.gmcc.richclient.SEED_ACTIVATION_TICK");
			// FLAG_CANCEL_CURRENT with this fixed request code replaces any earlier seed tick, so
			// at most one retry is pending.
			PendingIntent pendingIntent = PendingIntent.getService(ctx, 46223000, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			AlarmManager alarmManager = (AlarmManager)AndroidContextResolver.getContext().getSystemService(Context.ALARM_SERVICE);
			alarmManager.set(AlarmManager.ELAPSED_REALTIME, time, pendingIntent);
		}

	};
	
	/**
	 * Makes one seeding attempt. It needs a stored seed record, seeding state 10, a connected
	 * network and a pending record. It does nothing when already authenticated.
	 */
	public final void activateSeed() {
		if(PushHelper.isAuthenticated()) {
			//A previous run already authenticated, there is nothing to do.
			return;
		}
		SeedRecord seed = PushHelper.loadSeedingConfig();
		if(seed == null) {
			return;
		}
		if(PushHelper.getSeedingState() != GMCCConnector.SEEDING_STATE_ACTIVE
				|| !PushHelper.isNetworkConnected()) {
			return;
		}
		if(seed.isPending()) {
			int attempts = seed.getAttemptCount();
			if(seed.getMethod() == 10) {
				// Method 10 sends only over a mobile connection. On any other network no request
				// is made, but the attempt is still counted.
				countAttempt(seed, attempts);
				if(PushHelper.getActiveNetworkInfo() != null && PushHelper.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_MOBILE) { 
					
					Marker marker = new Marker();
					Authentication authenticator = new AuthenticationFactory().getHTTPAuthentication();
					authenticator.authenticate(this.callback);
				}
			} else if (seed.getMethod() == 20){
				// Method 20 needs a shortcode and a port other than -1. If either is missing, or
				// the method is unknown, seeding ends by deleting the seed record and no attempt is
				// counted.
				if(seed.getShortcode() != null && seed.getPort() != -1) {
					countAttempt(seed, attempts);
					long timeoutMs = 120 * 1000;					
					long seedTimeout = 30 * 1000;
					if(attempts > 0) { //longer wait for later attempts
						seedTimeout = Math.min(timeoutMs + (30 * 1000 * attempts), 5 * 60 * 1000);
					}
					
					Marker marker = new Marker();
					
					String shortcode = seed.getShortcode();
					int smsPort = seed.getPort();
					AuthenticationFactory factory = new AuthenticationFactory();
					try {
						Authentication authenticator = factory.getSMSAuthentication(shortcode, Integer.toString(smsPort), seedTimeout);
						authenticator.authenticate(this.callback);
					} catch (AuthenticationException e) {
						// ignored, the attempt is still counted
					}
				} else {
					PushHelper.deleteSeedingConfig(AppConfig.getInstance().getValue(ConfigKey.project_external_id));
					return;
				}
			} else {
				PushHelper.deleteSeedingConfig(AppConfig.getInstance().getValue(ConfigKey.project_external_id));
				return;
			}
		}
	}
	
	/**
	 * Once pending is cleared, later calls do nothing until the record is marked pending again, as
	 * forceActivation does. The attempt is counted before it is made: the callback, on the main
	 * thread, reads the count while this thread goes on.
	 */
	private static void countAttempt(SeedRecord seed, int attempts) {
		seed.setPending(false);
		seed.setAttemptCount(attempts + 1);
		PushHelper.saveSeedingConfig(seed);
	}

	/**
	 * Marks the record pending and tries at once. All other checks in activateSeed still apply.
	 */
	public final void forceActivation() {
		SeedRecord seed = PushHelper.loadSeedingConfig();
		if(seed == null) {
			return;
		}
		seed.setPending(true);
		PushHelper.saveSeedingConfig(seed);
		activateSeed();
	}
}
