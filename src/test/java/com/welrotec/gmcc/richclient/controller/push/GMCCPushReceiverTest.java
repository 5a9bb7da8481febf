package com.welrotec.gmcc.richclient.controller.push;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welrotec.gmcc.richclient.StubClients;
import com.welrotec.gmcc.richclient.controller.GMCCReceiverService;
import com.welrotec.gmcc.richclient.internal.scheduler.KeepAliveTest;
import com.welrotec.gmcc.richclient.internal.storage.PendingPushDatabase;
import com.welrotec.gmcctemplate.activities.OfferWebviewActivity;
import com.welrotec.gmcctemplate.controller.OfferHolder;

import br.com.galrodex.timwidget.timmusic.Await;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import stubs.OfferServer;
import stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push delivery: a data SMS naming an offer reaches the library's receiver, whose service downloads
 * the offer from the stand-in, hands it to the app's push callback (which shows it) and queues the
 * delivered feedback, which goes out with the next batch.
 */
@RunWith(RobolectricTestRunner.class)
public class GMCCPushReceiverTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private OfferServer offers;

	@Before
	public void setUp() throws Exception {
		offers = StubServer.start().handler("offers.example");
		StubClients.registered();
		// The library's start (tested on its own) is not run here.
		shadowOf(app).clearStartedServices();
		ShadowAlarmManager.setAutoSchedule(true);
	}

	@After
	public void tearDown() {
		StubClients.remove();
	}

	@Test
	public void dataSmsBringsTheOfferDownShowsItAndSendsTheDeliveredFeedback() {
		// Dates are labelled UTC ('Z') and must be UTC whatever the phone's zone.
		TimeZone.setDefault(TimeZone.getTimeZone("America/Sao_Paulo"));
		int sent = offers.feedbacks().size();

		// Robolectric registers manifest receivers by their actions only, without the port filter:
		// the SMS for port 16001 is handed to the push receiver as the system does.
		new GMCCPushReceiver().onReceive(app, dataSms(16001, tlv(1, "5001", 2, "701")));
		Intent[] shown = new Intent[1];
		Await.untilWithServices("the offer shown", () -> (shown[0] = shadowOf(app).getNextStartedActivity()) != null);

		assertTrue(offers.requests().contains("GET /foffers/5001"));
		Date stored = new PendingPushDatabase(app).getLatestPushOffer().getReceivedDate();
		assertTrue("stored " + stored, Math.abs(Duration.between(stored.toInstant(), Instant.now()).getSeconds()) < 120);
		assertEquals("5001", OfferHolder.getHtmlOffer().getId());
		// This offer asks for an html notification: its notification page opens over the screen.
		assertEquals(OfferWebviewActivity.class.getName(), shown[0].getComponent().getClassName());
		assertEquals(OfferWebviewActivity.OFFER_TYPE_NOTIFICATION, shown[0].getStringExtra(OfferWebviewActivity.OFFER_TYPE));

		// The delivered feedback is queued; a minute later the queue goes out as a batch.
		aMinuteAfterTheLastFeedbackQueued();
		OfferServer.Feedback delivered = received(sent, "5001/701/ds");
		JsonObject details = JsonParser.parseString(delivered.json()).getAsJsonObject().getAsJsonObject("details");
		assertEquals("pushds", details.get("type").getAsString());
		assertEquals("HTTP_200", details.get("lastHttpStatus").getAsString());
		assertEquals("1", details.get("attemptCount").getAsString());
		Instant received = Instant.parse(details.get("smsReceivedDate").getAsString());
		assertTrue("received " + received + ", in UTC", Math.abs(Duration.between(received, Instant.now()).getSeconds()) < 120);
	}

	@Test
	public void offerWithASystemNotificationIsPostedAndItsRemovalReported() throws Exception {
		int sent = offers.feedbacks().size();
		new GMCCPushReceiver().onReceive(app, dataSms(16001, tlv(1, "5002", 2, "702")));
		NotificationManager manager = app.getSystemService(NotificationManager.class);
		Await.untilWithServices("the notification", () -> shadowOf(manager).getAllNotifications().size() > 0);

		Notification posted = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("Music pack", shadowOf(posted).getContentTitle().toString());
		assertEquals("Thirty days of music streaming without using your data.", shadowOf(posted).getContentText().toString());
		Intent opens = shadowOf(posted.contentIntent).getSavedIntent();
		assertEquals(OfferWebviewActivity.class.getName(), opens.getComponent().getClassName());
		assertEquals(OfferWebviewActivity.OFFER_TYPE_DETAILS, opens.getStringExtra(OfferWebviewActivity.OFFER_TYPE));

		// Swiped away: the removal is queued with the delivered feedback and goes out with it.
		posted.deleteIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		aMinuteAfterTheLastFeedbackQueued();
		received(sent, "5002/702/ds");
		assertTrue(received(sent, "5002/702/rejected").json().contains("\"notificationRemoved\""));
	}

	@Test
	public void pushOfAnOfferTheServerDoesNotHaveIsReportedAndNothingShown() {
		int sent = offers.feedbacks().size();
		new GMCCPushReceiver().onReceive(app, dataSms(16001, tlv(1, "5001", 2, "799")));
		aMinuteAfterTheLastFeedbackQueued();

		OfferServer.Feedback delivered = received(sent, "5001/799/ds");
		assertTrue(delivered.json(), delivered.json().contains("\"lastHttpStatus\":\"HTTP_404\""));
		assertNull(shadowOf(app).getNextStartedActivity());
		assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
	}

	/** The first feedback "offer/campaign/type" that the stand-in received after the first {@code since}. */
	private OfferServer.Feedback received(int since, String feedback) {
		OfferServer.Feedback[] found = new OfferServer.Feedback[1];
		Await.untilWithServices("the feedback " + feedback, () -> {
			List<OfferServer.Feedback> all = offers.feedbacks();
			found[0] = all.subList(since, all.size()).stream()
					.filter(f -> feedback.equals(f.offerId() + "/" + f.campaignId() + "/" + f.type())).findFirst().orElse(null);
			return found[0] != null;
		});
		return found[0];
	}

	private void aMinuteAfterTheLastFeedbackQueued() {
		Await.untilWithServices("the queue's alarm", () -> KeepAliveTest.alarmAt(GMCCReceiverService.ACTION_GMCC_REQUEST_QUEUE) > 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
	}

	/** Type, length and value of each field; a value is ASCII text or bytes. */
	public static byte[] tlv(Object... typesAndValues) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < typesAndValues.length; i += 2) {
			Object given = typesAndValues[i + 1];
			byte[] value = given instanceof String ? ((String) given).getBytes(StandardCharsets.US_ASCII) : (byte[]) given;
			out.write((Integer) typesAndValues[i]);
			out.write(value.length);
			out.writeBytes(value);
		}
		return out.toByteArray();
	}

	/**
	 * A data SMS for that port as the phone broadcasts it, from 4040: SMS-DELIVER PDUs with 8-bit
	 * data of at most 133 bytes each.
	 */
	public static Intent dataSms(int port, byte[] payload) {
		Object[] pdus = new Object[(payload.length + 132) / 133];
		for (int n = 0; n < pdus.length; n++) {
			ByteArrayOutputStream pdu = new ByteArrayOutputStream();
			pdu.writeBytes(new byte[] { 0x00, 0x44 }); // no service centre; SMS-DELIVER with a user data header
			pdu.writeBytes(new byte[] { 0x04, (byte) 0x81, 0x04, 0x04 }); // from 4040
			pdu.writeBytes(new byte[] { 0x00, 0x04 }); // protocol id; 8-bit data
			pdu.writeBytes(new byte[] { 0x52, 0x21, 0x71, 0x21, 0x43, 0x65, 0x00 }); // time stamp
			byte[] header = { 0x06, 0x05, 0x04, (byte) (port >> 8), (byte) port, 0x00, 0x00 }; // to the port
			byte[] part = Arrays.copyOfRange(payload, n * 133, Math.min(payload.length, n * 133 + 133));
			pdu.write(header.length + part.length);
			pdu.writeBytes(header);
			pdu.writeBytes(part);
			pdus[n] = pdu.toByteArray();
		}
		Intent sms = new Intent("android.intent.action.DATA_SMS_RECEIVED", Uri.parse("sms://localhost:" + port));
		sms.putExtra("pdus", pdus);
		sms.putExtra("format", "3gpp");
		return sms;
	}
}
