package com.welrotec.gmcc.richclient.controller;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;

import com.welrotec.gmcc.richclient.StubClients;
import com.welrotec.gmcc.richclient.connector.GMCCConnector;
import com.welrotec.gmcc.richclient.internal.config.AppConfig;
import com.welrotec.gmcc.richclient.internal.config.ConfigKey;
import com.welrotec.gmcc.richclient.internal.seeding.SeedingManager;
import com.welrotec.gmcc.richclient.internal.storage.LoggingDbHelper;
import com.welrotec.gmcctemplate.services.BackgroundRegistrationService;

import br.com.galrodex.timwidget.timmusic.Await;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Library start: the app's start loads the offer library's configuration and starts its service,
 * whose first keep-alive poll stops at the certificate check and is set again for later.
 */
@RunWith(RobolectricTestRunner.class)
public class GMCCControllerTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void appStartLoadsTheConfigAndStartsTheServiceWhichSetsTheKeepAliveAlarm() throws Exception {
		StubServer.start();
		StubClients.remove();
		// Robolectric keeps static state from test to test, so the library counts as started; the
		// app's start in a new process starts it anew.
		ReflectionHelpers.setField(GMCCController.getInstance(), "initialized", false);
		shadowOf(app).clearStartedServices();
		LoggingDbHelper.getInstance().resetRegistration();
		app.onCreate();

		AppConfig config = AppConfig.getInstance();
		assertEquals("https://offers.example", config.getValue(ConfigKey.server_url));
		assertEquals("timmenu", config.getValue(ConfigKey.project_external_id));
		assertEquals(app.getPackageName(), config.getValue(ConfigKey.appid));
		// enable_seeding: the device waits, dormant, for the server to order its registration.
		assertEquals(GMCCConnector.SEEDING_STATE_DORMANT, GMCCConnector.getInstance().getSeedingState());
		assertTrue(SeedingManager.getInstance().loadState().getDormantId().startsWith("d"));

		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(GMCCReceiverService.ACTION_GMCC_INITIALIZED, started.getAction());
		assertEquals(BackgroundRegistrationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		Robolectric.buildService(GMCCReceiverService.class, started).create().startCommand(0, 1);
		AlarmManager alarms = app.getSystemService(AlarmManager.class);
		Await.until("the launch recorded", () -> LoggingDbHelper.getInstance().getRegistrationInfo().getLastLaunchDate() != null);
		// The poll failed at the embedded CA's check: the next one is due in 6 hours.
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getScheduledAlarms().get(0);
		assertEquals(GMCCReceiverService.ACTION_GMCC_KEEP_ALIVE, shadowOf(alarm.operation).getSavedIntent().getAction());
		long in = alarm.triggerAtTime - SystemClock.elapsedRealtime();
		assertTrue(in / 60000 + " min", in > 5 * 3600000L && in <= 6 * 3600000L);
	}
}
