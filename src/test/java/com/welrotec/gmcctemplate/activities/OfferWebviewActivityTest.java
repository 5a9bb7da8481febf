package com.welrotec.gmcctemplate.activities;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.welrotec.gmcc.richclient.StubClients;
import com.welrotec.gmcc.richclient.connector.GMCCConnector;
import com.welrotec.gmcc.richclient.controller.push.PushedHtmlOffer;
import com.welrotec.gmcc.richclient.htmloffer.GmccJavascriptInterface;
import com.welrotec.gmcc.richclient.htmloffer.HtmlOffer;
import com.welrotec.gmcctemplate.R;
import com.welrotec.gmcctemplate.controller.GmccPushCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;

import stubs.OfferServer;
import stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The HTML offer screen with its JavaScript bridge. Robolectric's WebView runs no JavaScript: the
 * test calls the bridge object that the page reaches as GmccJavaScriptAPI, as the page's buttons
 * do, and reads what the page is told (the javascript: URLs loaded into the view).
 */
@RunWith(RobolectricTestRunner.class)
public class OfferWebviewActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private OfferServer offers;
	private Intent notificationPage;

	@Before
	public void setUp() throws Exception {
		offers = StubServer.start().handler("offers.example");
		StubClients.registered();
		// The pushed offer as the library delivers it to the app (push delivery, tested on its own).
		HtmlOffer offer = GMCCConnector.getInstance().getHtmlOfferDetails("5001", "701").getHtmlOffer();
		new GmccPushCallback().onReceivePushedOffer(app, new PushedHtmlOffer(offer, "701", PushedHtmlOffer.PushChannel.SMS));
		notificationPage = shadowOf(app).getNextStartedActivity();
	}

	@After
	public void tearDown() {
		StubClients.remove();
	}

	@Test
	public void offerPageSendsFeedbackAndBuysBySms() throws Exception {
		// The notification page over the current screen; "See the offer" opens the offer page.
		OfferWebviewActivity notification = Robolectric.buildActivity(OfferWebviewActivity.class, notificationPage).create().get();
		assertEquals("file://" + page("gmcc_notif.html"), webView(notification).getLastLoadedUrl());
		bridge(notification).gmccLaunchOfferDetails();
		assertTrue(notification.isFinishing());

		ActivityController<OfferWebviewActivity> details = Robolectric.buildActivity(OfferWebviewActivity.class,
				shadowOf(app).getNextStartedActivity()).create();
		ShadowWebView view = webView(details.get());
		assertEquals("file://" + page("gmcc_index.html"), view.getLastLoadedUrl());
		details.start().resume();
		idle();
		assertEquals("javascript:GmccCallback.appOnResumed()", view.getLastLoadedUrl());
		GmccJavascriptInterface page = bridge(details.get());

		// "I like it": a feedback sent at once, its answer told to the page.
		int sent = offers.feedbacks().size();
		page.gmccSendHighPriorityFeedbackRequest("like", "click", "{\"button\":\"like\"}");
		idle();
		assertEquals("javascript:GmccCallback.feedbackResponse('like',true,200,'Successful')", view.getLastLoadedUrl());
		OfferServer.Feedback like = offers.feedbacks().get(sent);
		assertEquals("5001/701/click", like.offerId() + "/" + like.campaignId() + "/" + like.type());
		assertTrue(like.json(), like.json().contains("\"details\":{\"button\":\"like\"}"));

		// "Remind me later": queued, not sent at once (the feedback queue sends it later).
		page.gmccQueueFeedbackRequest("later", "{\"button\":\"later\"}");
		assertEquals(sent + 1, offers.feedbacks().size());

		// "Buy": the premium SMS with the offer's keyword to its short code; the test plays its sent
		// result: unpaid.
		TelephonyManager phone = app.getSystemService(TelephonyManager.class);
		shadowOf(phone).setSimState(TelephonyManager.SIM_STATE_READY);
		shadowOf(phone).setNetworkOperator("72405");
		page.gmccPerformBuyAction("{\"offerId\":\"5001\",\"keyword\":\"BONUS\"}");
		idle();
		ShadowSmsManager.TextSmsParams sms = shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("4040 BONUS", sms.getDestinationAddress() + " " + sms.getText());
		sms.getSentIntent().send(app, android.telephony.SmsManager.RESULT_ERROR_GENERIC_FAILURE, null);
		idle();
		assertEquals("javascript:GmccCallback.buyActionResponse('5001',false,1,'Generic failure cause')", view.getLastLoadedUrl());

		// "Close".
		page.appExit();
		assertTrue(details.get().isFinishing());
	}

	@Test
	public void bridgeAnswersCapabilityChecksAndOpensAppsAndLinks() {
		Intent opened = new Intent(app, OfferWebviewActivity.class).putExtra(OfferWebviewActivity.OFFER_TYPE, OfferWebviewActivity.OFFER_TYPE_DETAILS);
		OfferWebviewActivity activity = Robolectric.buildActivity(OfferWebviewActivity.class, opened).setup().get();
		ShadowWebView view = webView(activity);
		GmccJavascriptInterface page = bridge(activity);

		// Without a mobile network the purchase SMS is not sent.
		page.gmccPerformBuyAction("{}");
		idle();
		assertEquals("javascript:GmccCallback.buyActionResponse('5001',false,103,'Does not have telephony network to send SMS')", view.getLastLoadedUrl());
		assertNull(shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams());

		// A feedback whose details are no JSON object is not sent; the page is told.
		page.gmccSendHighPriorityFeedbackRequest("bad", "click", "not json");
		idle();
		assertEquals("javascript:GmccCallback.feedbackResponse('bad',false,0,'Failed to execute request.')", view.getLastLoadedUrl());

		page.checkApplicationInstalled(" com.example.absent ");
		idle();
		assertEquals("javascript:GmccCallback.isApplicationInstalled(' com.example.absent ',false)", view.getLastLoadedUrl());
		page.checkApplicationInstalled(app.getPackageName());
		idle();
		assertEquals("javascript:GmccCallback.isApplicationInstalled('" + app.getPackageName() + "',true)", view.getLastLoadedUrl());
		page.appLaunchAppWithId(app.getPackageName());
		assertEquals(app.getPackageName(), shadowOf(app).getNextStartedActivity().getComponent().getPackageName());

		// A link opens in the browser, when there is one.
		String terms = "https://offers.example/terms/5001";
		page.checkActionAbleToBeHandled(terms);
		idle();
		assertEquals("javascript:GmccCallback.isActionAbleToBeHandled('" + terms + "',false)", view.getLastLoadedUrl());
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "com.example.browser";
		browser.activityInfo.name = "com.example.browser.Browser";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(terms)), browser);
		page.appLaunchWebUrl(terms);
		Intent link = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " " + terms, link.getAction() + " " + link.getData());

		// The back key goes to the page, which decides.
		assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		idle();
		assertEquals("javascript:GmccCallback.appOnBackPressed()", view.getLastLoadedUrl());
	}

	private String page(String name) {
		return new File(app.getFilesDir(), "gmccOffers/5001_701/html/" + name).getAbsolutePath();
	}

	private static ShadowWebView webView(OfferWebviewActivity activity) {
		return shadowOf((android.webkit.WebView) activity.findViewById(R.id.webView));
	}

	private static GmccJavascriptInterface bridge(OfferWebviewActivity activity) {
		return (GmccJavascriptInterface) webView(activity).getJavascriptInterface("GmccJavaScriptAPI");
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
