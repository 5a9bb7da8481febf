/*
 * Checks that a failed registration is stored in the logging database with its attempt count,
 * error code, message and dates. It also checks that nothing is sent while the device is
 * unregistered, and that once the device registers the whole record is sent once and the stored
 * log starts over. The library's initialized action is run to the end through
 * KeepAliveTest.runToTheEnd, and the test counts the registration logs the offers.example handler
 * received.
 */
package com.welrotec.gmcc.richclient.internal.scheduler;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welrotec.gmcc.richclient.StubClients;
import com.welrotec.gmcc.richclient.controller.GMCCReceiverService;
import com.welrotec.gmcc.richclient.internal.storage.LoggingDbHelper;
import com.welrotec.gmcc.richclient.internal.storage.RegistrationInfo;

import br.com.galrodex.timwidget.timmusic.Await;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.OfferServer;
import stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Registration-log reporting: the app start's failed registration is recorded, and reported to
 * the stand-in (PUT /logs/error/reg) by the library's first start once the device is registered.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationLoggerTest {

	@After
	public void tearDown() {
		// Clears the client setup after each test, so a registered device set up here does not
		// carry over into the next test.
		StubClients.remove();
	}

	@Test
	public void failedRegistrationIsReportedOnceTheDeviceIsRegistered() throws Exception {
		OfferServer offers = StubServer.start().handler("offers.example");
		// The test starts unregistered, which the unchanged count after the first run depends on.
		StubClients.remove();
		LoggingDbHelper log = LoggingDbHelper.getInstance();
		log.resetRegistration();
		// Waits, with the background services running, until the failure is stored. The single
		// attempt and code "5" asserted below come from that one recorded try.
		Await.untilWithServices("the failure recorded", () -> log.getRegistrationInfo().getLastErrorCode() != null);
		RegistrationInfo recorded = log.getRegistrationInfo();
		assertEquals(1, recorded.getAttemptCount());
		assertEquals("5", recorded.getLastErrorCode());

		// An unregistered device keeps its log.
		int reported = offers.registrationLogs().size();
		// With no registration, the initialized action runs to its end and must leave the
		// handler's log count unchanged.
		KeepAliveTest.runToTheEnd(GMCCReceiverService.ACTION_GMCC_INITIALIZED);
		assertEquals(reported, offers.registrationLogs().size());

		StubClients.registered();
		KeepAliveTest.runToTheEnd(GMCCReceiverService.ACTION_GMCC_INITIALIZED);
		// After registering, the same action sends exactly one log. It sits at index reported,
		// because the logs received earlier come first in the list.
		assertEquals(reported + 1, offers.registrationLogs().size());
		JsonObject sent = JsonParser.parseString(offers.registrationLogs().get(reported)).getAsJsonObject();
		assertEquals(1, sent.get("attemptCount").getAsInt());
		assertEquals("5", sent.get("lastErrorCode").getAsString());
		assertEquals("AuthenticationException:Certificate check failed", sent.get("lastErrorMessage").getAsString());
		// The sent date must equal the stored string, so the report carries the recorded value
		// rather than a new timestamp.
		assertEquals(recorded.getLastErrorDate(), sent.get("lastErrorDate").getAsString());
		assertTrue(sent.has("lastLaunchDate"));
		// Reported once: the log starts over.
		assertNull(log.getRegistrationInfo().getLastErrorCode());
		assertEquals(0, log.getRegistrationInfo().getAttemptCount());
	}
}
