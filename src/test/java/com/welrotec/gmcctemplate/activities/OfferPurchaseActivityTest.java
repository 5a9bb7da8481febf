package com.welrotec.gmcctemplate.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;

import com.welrotec.gmcc.richclient.StubClients;
import com.welrotec.gmcctemplate.R;
import com.welrotec.gmcctemplate.controller.LocalOffer;
import com.welrotec.gmcctemplate.controller.OfferHolder;
import com.welrotec.gmcctemplate.enums.BillingType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.List;

import br.com.galrodex.timwidget.timmusic.Await;
import stubs.OfferServer;

import static com.welrotec.gmcctemplate.activities.OfferDetailActivityTest.detailIntent;
import static com.welrotec.gmcctemplate.activities.OfferDetailActivityTest.feedbackTypes;
import static com.welrotec.gmcctemplate.activities.OfferDetailActivityTest.heldOffer;
import static com.welrotec.gmcctemplate.activities.OfferDetailActivityTest.offerServer;
import static com.welrotec.gmcctemplate.activities.OfferDetailActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Buying a native offer: from the detail screen's buy button through the purchase steps the offer's
 * flags pick, with the premium SMS and its billing feedback. The platform's SMS sent result is
 * played by the test: billing answers unpaid, unless a test makes it paid.
 */
@RunWith(RobolectricTestRunner.class)
public class OfferPurchaseActivityTest {

	private OfferDetailActivity detail;
	private Intent purchaseIntent;

	@Before
	public void phoneOnANetwork() {
		TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
		shadowOf(telephony).setNetworkOperator("72402");
	}

	@After
	public void tearDown() {
		StubClients.remove();
	}

	@Test
	public void buyWalksTheStepsSendsTheSmsAndReportsUnpaid() {
		heldOffer();
		int sent = offerServer().feedbacks().size();
		OfferPurchaseActivity purchase = startPurchase();
		assertEquals("Passo 1 de 3", text(purchase, R.id.purchase_confirmation_tv_step));
		assertEquals("Buy the weekend data bonus for R$ 1.99?", text(purchase, R.id.purchase_confirmation_tv_message));

		purchase.findViewById(R.id.purchase_confirmation_btn_confirm).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Passo 2 de 3", text(purchase, R.id.purchase_progress_tv_step));
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("4040", sms.getDestinationAddress());
		assertEquals("BONUS", sms.getText());

		answer(sms, purchase, SmsManager.RESULT_ERROR_GENERIC_FAILURE);
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(purchase.getString(R.string.error_send_premium_sms), shadowOf(error).getMessage().toString());
		Await.until("buy and billing feedback", () -> feedbackTypes(sent).containsAll(List.of("buy", "billing")));
		assertTrue(billingFeedback(sent).contains("\"billingStatus\":\"BILLING_REQUEST_KO\""));

		// Cancel leaves the purchase, and the detail screen sends the cancel feedback.
		error.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(10001, shadowOf(purchase).getResultCode());
		assertTrue(purchase.isFinishing());
		shadowOf(detail).receiveResult(purchaseIntent, 10001, null);
		Await.until("cancel feedback", () -> feedbackTypes(sent).contains("cancel"));
		assertTrue(detail.isFinishing());
	}

	@Test
	public void paidBuyEndsOnTheResultAndEachOfferTakesItsOwnSteps() {
		LocalOffer offer = heldOffer();
		int sent = offerServer().feedbacks().size();
		OfferPurchaseActivity purchase = startPurchase();
		purchase.findViewById(R.id.purchase_confirmation_btn_confirm).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		answer(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams(), purchase, Activity.RESULT_OK);
		assertEquals("Passo 3 de 3", text(purchase, R.id.purchase_result_tv_step));
		assertEquals("Done: your bonus starts on Friday.", text(purchase, R.id.purchase_result_tv_message));
		Await.until("billing feedback", () -> feedbackTypes(sent).contains("billing"));
		assertTrue(billingFeedback(sent).contains("\"billingStatus\":\"BILLING_REQUESTED\""));
		purchase.findViewById(R.id.purchase_result_btn_home).performClick();
		assertEquals(10002, shadowOf(purchase).getResultCode());

		// A later offer without a confirmation step and without SMS billing: progress, then result.
		offer.setDoubleConfirmFlag(false);
		offer.setBillingType(BillingType.NONE);
		OfferHolder.setLocalOffer(offer);
		OfferPurchaseActivity next = startPurchase();
		assertEquals("Passo 2 de 2", text(next, R.id.purchase_result_tv_step));
	}

	@Test
	public void recreatedPurchaseKeepsOneStepAndCanBeClosedFromElsewhere() {
		heldOffer();
		ActivityController<OfferPurchaseActivity> purchase = Robolectric.buildActivity(OfferPurchaseActivity.class).setup().recreate();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ((ViewGroup) purchase.get().findViewById(R.id.fragment_container)).getChildCount());
		OfferPurchaseActivity.finishCurrentInstance();
		assertTrue(purchase.get().isFinishing());
	}

	/** Opens the detail screen, taps buy and starts the purchase screen it asks for. */
	private OfferPurchaseActivity startPurchase() {
		detail = Robolectric.buildActivity(OfferDetailActivity.class, detailIntent()).setup().get();
		detail.findViewById(R.id.offer_detail_btn_buy).performClick();
		purchaseIntent = shadowOf(detail).getNextStartedActivityForResult().intent;
		assertEquals(OfferPurchaseActivity.class.getName(), purchaseIntent.getComponent().getClassName());
		OfferPurchaseActivity purchase = Robolectric.buildActivity(OfferPurchaseActivity.class, purchaseIntent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return purchase;
	}

	/** The platform's answer to the purchase SMS: its sent result. */
	private static void answer(ShadowSmsManager.TextSmsParams sms, Context context, int result) {
		try {
			sms.getSentIntent().send(context, result, null);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String billingFeedback(int from) {
		List<OfferServer.Feedback> feedbacks = offerServer().feedbacks();
		for (OfferServer.Feedback feedback : feedbacks.subList(from, feedbacks.size())) {
			if (feedback.type().equals("billing")) {
				return feedback.json();
			}
		}
		return "";
	}
}
