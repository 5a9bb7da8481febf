package com.welrotec.gmcc.richclient.internal.scheduler;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;

import com.welrotec.gmcc.richclient.StubClients;
import com.welrotec.gmcc.richclient.connector.GMCCConnector;
import com.welrotec.gmcc.richclient.controller.GMCCReceiverService;
import com.welrotec.gmcc.richclient.internal.notify.RetryScheduler;
import com.welrotec.gmcc.richclient.internal.seeding.SeedingManager;

import br.com.galrodex.timwidget.timmusic.Await;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import stubs.OfferServer;
import stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Keep-alive and seeding: the KEEP_ALIVE alarm's poll of the stand-in, whose answer moves the
 * seeding state (active, dormant, terminate) and orders the registration, retried on the
 * SEED_ACTIVATION_TICK alarm.
 */
@RunWith(RobolectricTestRunner.class)
public class KeepAliveTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private OfferServer offers;

	@Before
	public void setUp() {
		offers = StubServer.start().handler("offers.example");
		StubClients.install();
		// The app start's own registration is not run here.
		shadowOf(app).clearStartedServices();
	}

	@After
	public void tearDown() {
		StubClients.remove();
		offers.answerKeepAlive("alive", null);
		offers.answerKeepAlive("dormant", null);
	}

	@Test
	public void activeAnswerStartsTheRegistrationWhichIsRetriedOnTicks() {
		runService(GMCCReceiverService.ACTION_GMCC_KEEP_ALIVE);
		Await.until("the retry", () -> alarmIn(GMCCReceiverService.ACTION_GMCC_ACTIVATION_RETRY) > 0);

		// The dormant device's poll was answered "active, register over HTTP", every 6 hours.
		assertTrue(offers.requests().contains("GET /dormant/alive"));
		assertEquals(GMCCConnector.SEEDING_STATE_ACTIVE, GMCCConnector.getInstance().getSeedingState());
		assertMinutes(6 * 60, alarmIn(GMCCReceiverService.ACTION_GMCC_KEEP_ALIVE));
		// The registration stopped at the certificate check: the next try comes in 10 min, then 20.
		assertEquals(1, PushHelper.loadSeedingConfig().getAttemptCount());
		assertMinutes(10, alarmIn(GMCCReceiverService.ACTION_GMCC_ACTIVATION_RETRY));
		runService(GMCCReceiverService.ACTION_GMCC_ACTIVATION_RETRY);
		Await.until("the second retry", () -> alarmIn(GMCCReceiverService.ACTION_GMCC_ACTIVATION_RETRY) > 15 * 60000);
		assertEquals(2, PushHelper.loadSeedingConfig().getAttemptCount());
		assertMinutes(20, alarmIn(GMCCReceiverService.ACTION_GMCC_ACTIVATION_RETRY));
	}

	@Test
	public void dormantAnswerDropsTheRegistrationAndTerminateStopsEverything() throws Exception {
		StubClients.registered();
		SeedingManager.getInstance().setState(GMCCConnector.SEEDING_STATE_ACTIVE);
		offers.answerKeepAlive("alive", "{\"appStatus\":\"dormant\",\"requestInterval\":21600000}");
		runToTheEnd(GMCCReceiverService.ACTION_GMCC_KEEP_ALIVE);
		assertTrue(offers.requests().contains("GET /logs/alive"));
		assertEquals(GMCCConnector.SEEDING_STATE_DORMANT, GMCCConnector.getInstance().getSeedingState());
		assertFalse(GMCCConnector.getInstance().isAuthenticated());
		// A dormant device goes on polling, to hear when it is active again.
		assertMinutes(6 * 60, alarmIn(GMCCReceiverService.ACTION_GMCC_KEEP_ALIVE));

		// A queued feedback, then the dormant device's poll is answered "terminate".
		new RetryScheduler().matches("{\"feedback\":\"viewed\"}");
		offers.answerKeepAlive("dormant", "{\"appStatus\":\"terminate\"}");
		runToTheEnd(GMCCReceiverService.ACTION_GMCC_KEEP_ALIVE);
		assertEquals(GMCCConnector.SEEDING_STATE_TERMINATED, GMCCConnector.getInstance().getSeedingState());
		assertEquals(0, PushHelper.getQueueSize());
		assertEquals(-1, alarmIn(GMCCReceiverService.ACTION_GMCC_REQUEST_QUEUE));
		assertEquals(-1, alarmIn(GMCCReceiverService.ACTION_GMCC_KEEP_ALIVE));

		// A terminated device polls no more.
		int polls = offers.requests().size();
		runToTheEnd(GMCCReceiverService.ACTION_GMCC_KEEP_ALIVE);
		assertEquals(polls, offers.requests().size());
	}

	/** Starts the library's service with this action, as its alarms do. */
	public static GMCCReceiverService runService(String action) {
		Application app = RuntimeEnvironment.getApplication();
		return Robolectric.buildService(GMCCReceiverService.class, new Intent(app, GMCCReceiverService.class).setAction(action))
				.create().startCommand(0, 1).get();
	}

	/** Runs the library's service with this action until it stops itself. */
	public static void runToTheEnd(String action) {
		GMCCReceiverService service = runService(action);
		Await.until("the end of " + action, () -> shadowOf(service).isStoppedBySelf());
	}

	/** When the latest live alarm with this action goes off (elapsed realtime), or -1. */
	public static long alarmAt(String action) {
		long at = -1;
		AlarmManager alarms = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
			if (!shadowOf(alarm.operation).isCanceled() && action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
				at = alarm.triggerAtTime;
			}
		}
		return at;
	}

	/** How long until that alarm goes off, or -1. */
	private static long alarmIn(String action) {
		long at = alarmAt(action);
		return at < 0 ? -1 : at - SystemClock.elapsedRealtime();
	}

	/** The main looper's clock moves on while the test waits: a delay may be up to 2 min shorter. */
	private static void assertMinutes(long minutes, long ms) {
		assertTrue(ms / 1000 + " s, not " + minutes + " min", ms > (minutes - 2) * 60000 && ms <= minutes * 60000);
	}
}
