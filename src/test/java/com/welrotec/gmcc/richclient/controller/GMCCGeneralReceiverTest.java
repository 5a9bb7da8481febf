package com.welrotec.gmcc.richclient.controller;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;

import com.welrotec.gmcc.richclient.StubClients;
import com.welrotec.gmcc.richclient.authentication.AuthenticationFactory;
import com.welrotec.gmcc.richclient.internal.scheduler.PushHelper;

import br.com.galrodex.timwidget.timmusic.Await;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.OfferServer;
import stubs.StubServer;

import static com.welrotec.gmcc.richclient.internal.scheduler.KeepAliveTest.alarmAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Boot, connectivity, package replaced and AUTHENTICATED: the system's broadcasts reach the
 * library's service through GMCCGeneralReceiver, which sets the keep-alive and registration again.
 */
@RunWith(RobolectricTestRunner.class)
public class GMCCGeneralReceiverTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final AlarmManager alarms = app.getSystemService(AlarmManager.class);
	private final List<GMCCReceiverService> running = new ArrayList<>();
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
	}

	@Test
	public void afterABootOrAnUpdateTheKeepAliveComesBackAtItsTimeAndTheRegistrationIsRetried() {
		// A first poll: the server orders a registration, which stops at the certificate check.
		broadcastUntil(new Intent(ConnectivityManager.CONNECTIVITY_ACTION), "the first attempt", () -> attempts() == 1);
		long keepAlive = alarmAt(GMCCReceiverService.ACTION_GMCC_KEEP_ALIVE);

		// The phone restarts: its alarms are gone. (The alarm is set again from the saved wall-clock
		// time, and the test's clocks drift apart while it waits: within 2 min.)
		cancelAlarms();
		broadcastUntil(new Intent(Intent.ACTION_BOOT_COMPLETED), "the retry at boot", () -> attempts() == 2);
		assertEquals(keepAlive, alarmAt(GMCCReceiverService.ACTION_GMCC_KEEP_ALIVE), 120000);

		// The app is updated.
		cancelAlarms();
		// (Robolectric registers manifest receivers by action alone, so the package data is left out.)
		broadcastUntil(new Intent(Intent.ACTION_PACKAGE_REPLACED), "the keep-alive alarm",
				() -> alarmAt(GMCCReceiverService.ACTION_GMCC_KEEP_ALIVE) > 0);
		assertEquals(keepAlive, alarmAt(GMCCReceiverService.ACTION_GMCC_KEEP_ALIVE), 120000);
	}

	@Test
	public void connectivityPollsWhenAPollIsDueAndARegistrationSetsTheNextOne() {
		broadcastUntil(new Intent(ConnectivityManager.CONNECTIVITY_ACTION), "the poll", () -> attempts() == 1);
		assertTrue(offers.requests().contains("GET /dormant/alive"));

		// The next change, before the poll is due, polls no more.
		int polls = offers.requests().size();
		broadcastUntil(new Intent(ConnectivityManager.CONNECTIVITY_ACTION), "the service's end", this::servicesStopped);
		assertEquals(polls, offers.requests().size());

		// Registered, the device's next poll is set one interval (6 hours) from now.
		cancelAlarms();
		broadcastUntil(new Intent(AuthenticationFactory.ACTION_AUTHENTICATION_COMPLETED), "the keep-alive alarm",
				() -> alarmAt(GMCCReceiverService.ACTION_GMCC_KEEP_ALIVE) > 0);
		long in = alarmAt(GMCCReceiverService.ACTION_GMCC_KEEP_ALIVE) - SystemClock.elapsedRealtime();
		assertTrue(in / 60000 + " min", in > 6 * 3600000L - 120000 && in <= 6 * 3600000L);
	}

	/** Sends a broadcast as the system does, and runs the services it starts until the condition holds. */
	private void broadcastUntil(Intent broadcast, String what, Callable<Boolean> condition) {
		app.sendBroadcast(broadcast);
		shadowOf(Looper.getMainLooper()).idle();
		Await.until(what, () -> {
			for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
				assertEquals(GMCCReceiverService.class.getName(), service.getComponent().getClassName());
				running.add(Robolectric.buildService(GMCCReceiverService.class, service).create().startCommand(0, 1).get());
			}
			return condition.call();
		});
	}

	private boolean servicesStopped() {
		for (GMCCReceiverService service : running) {
			if (!shadowOf(service).isStoppedBySelf()) {
				return false;
			}
		}
		return true;
	}

	private static int attempts() {
		return PushHelper.loadSeedingConfig() == null ? 0 : PushHelper.loadSeedingConfig().getAttemptCount();
	}

	private void cancelAlarms() {
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
			alarms.cancel(alarm.operation);
		}
	}
}
