package com.welrotec.gmcc.richclient.internal.scheduler;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.welrotec.gmcc.richclient.StubClients;
import com.welrotec.gmcc.richclient.connector.GMCCConnector;
import com.welrotec.gmcc.richclient.controller.GMCCReceiverService;

import br.com.galrodex.timwidget.timmusic.Await;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.List;

import stubs.OfferServer;
import stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The feedback queue: feedbacks queued by the offer pages and notifications wait in storage; a
 * minute after the last one the queue becomes batches, which are sent to the stand-in in one request.
 */
@RunWith(RobolectricTestRunner.class)
public class BatchSenderTest {

	private static final String BATCH = "PUT /foffers/feedbacks";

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
	public void queuedFeedbacksGoOutInOneBatchAMinuteLater() {
		int sent = offers.feedbacks().size();
		int batches = count(BATCH);
		GMCCConnector.getInstance().queueFeedback("5001", "701", "later", "{\"button\":\"later\"}");
		GMCCConnector.getInstance().queueFeedback("5002", "702", "rejected", "{\"type\":\"notificationRemoved\"}");
		assertEquals(sent, offers.feedbacks().size());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		Await.untilWithServices("the batch", () -> offers.feedbacks().size() == sent + 2);
		assertEquals(batches + 1, count(BATCH));
		List<OfferServer.Feedback> batch = offers.feedbacks().subList(sent, sent + 2);
		assertEquals("5001/701/later", batch.get(0).offerId() + "/" + batch.get(0).campaignId() + "/" + batch.get(0).type());
		assertTrue(batch.get(0).json(), batch.get(0).json().matches(".*\"eventDate\":\"\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\dZ\".*"));
		assertEquals("5002/702/rejected", batch.get(1).offerId() + "/" + batch.get(1).campaignId() + "/" + batch.get(1).type());
	}

	@Test
	public void aBatchThatCouldNotGoOutIsSentAgainTenMinutesLater() {
		int sent = offers.feedbacks().size();
		ConnectivityManager network = app.getSystemService(ConnectivityManager.class);
		shadowOf(network).setActiveNetworkInfo(null);
		GMCCConnector.getInstance().queueFeedback("5001", "701", "later", "{}");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		Await.untilWithServices("the retry alarm", () -> KeepAliveTest.alarmAt(GMCCReceiverService.ACTION_GMCC_BATCH_SENDING) > 0);
		assertEquals(sent, offers.feedbacks().size());

		shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
		Await.untilWithServices("the batch", () -> offers.feedbacks().size() == sent + 1);
		assertEquals("later", offers.feedbacks().get(sent).type());
	}

	private int count(String request) {
		return (int) offers.requests().stream().filter(request::equals).count();
	}
}
