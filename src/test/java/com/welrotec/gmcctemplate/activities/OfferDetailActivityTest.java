package com.welrotec.gmcctemplate.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrotec.gmcc.richclient.StubClients;
import com.welrotec.gmcctemplate.R;
import com.welrotec.gmcctemplate.controller.GmccCmdGetImage;
import com.welrotec.gmcctemplate.controller.GmccCmdGetOffer;
import com.welrotec.gmcctemplate.controller.LocalOffer;
import com.welrotec.gmcctemplate.controller.OfferHolder;
import com.welrotec.gmcctemplate.controller.TemplateController;
import com.welrotec.gmcctemplate.enums.OfferType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import br.com.galrodex.timwidget.timmusic.Await;
import stubs.OfferServer;
import stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The native offer's detail screen, opened as the popups and the notification receiver open it,
 * with the offer the older version's own commands fetch from the stand-in offer server.
 */
@RunWith(RobolectricTestRunner.class)
public class OfferDetailActivityTest {

	@After
	public void tearDown() {
		StubClients.remove();
	}

	@Test
	public void showsTheOfferAndSendsItsFeedback() {
		heldOffer();
		int sent = offerServer().feedbacks().size();
		OfferDetailActivity detail = Robolectric.buildActivity(OfferDetailActivity.class, detailIntent()).setup().get();

		assertEquals("Weekend data bonus", text(detail, R.id.action_bar_title_tv_main_title));
		assertEquals("Double your mobile data this weekend.", text(detail, R.id.offer_detail_tv_title));
		assertEquals("R$ 1.99", text(detail, R.id.offer_detail_tv_price));
		assertTrue(text(detail, R.id.offer_detail_tv_detail).startsWith("From Friday to Sunday"));
		assertTrue(text(detail, R.id.offer_detail_tv_tac).startsWith("One purchase per line."));
		assertEquals("Buy", text(detail, R.id.offer_detail_btn_buy));
		assertEquals("No, thanks", text(detail, R.id.offer_detail_btn_cancel));
		assertNotNull(((ImageView) detail.findViewById(R.id.offer_detail_iv_artwork)).getDrawable());
		assertEquals(Color.parseColor("#003A8C"), ((TextView) detail.findViewById(R.id.offer_detail_tv_title)).getCurrentTextColor());
		Await.until("click and viewed feedback", () -> feedbackTypes(sent).equals(List.of("click", "viewed")));

		detail.findViewById(R.id.offer_detail_btn_cancel).performClick();
		Await.until("cancel feedback", () -> feedbackTypes(sent).contains("cancel"));
		assertTrue(detail.isFinishing());
	}

	@Test
	public void buyOpensTheStoreForAnAppAndStopsAnSmsOfferWithoutShortCode() {
		LocalOffer offer = heldOffer();
		offer.setType(OfferType.APP);
		offer.setDownloadUrl("https://play.google.com/store/apps/details?id=com.example.bonus");
		int sent = offerServer().feedbacks().size();
		OfferDetailActivity app = Robolectric.buildActivity(OfferDetailActivity.class, detailIntent()).setup().get();
		assertEquals("Download", text(app, R.id.offer_detail_btn_buy));
		app.findViewById(R.id.offer_detail_btn_buy).performClick();
		Intent store = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.example.bonus", store.getDataString());
		Await.until("download feedback", () -> feedbackTypes(sent).contains("download"));

		offer.setType(OfferType.DEAL);
		offer.setBillingShortCode("");
		offer.setBackgroundColor("yellow"); // a colour word, not hex: it is not applied
		OfferDetailActivity sms = Robolectric.buildActivity(OfferDetailActivity.class, detailIntent()).setup().get();
		sms.findViewById(R.id.offer_detail_btn_buy).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(sms.getString(R.string.error_buy), shadowOf(error).getMessage().toString());
		assertNull(shadowOf(sms).getNextStartedActivity());
	}

	/**
	 * Fetches offer 5001 and its images with the older version's commands, as a registered device,
	 * and puts it in OfferHolder, where the popups and the notification receiver find it.
	 */
	public static LocalOffer heldOffer() {
		StubServer.start();
		try {
			StubClients.registered();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		AtomicReference<GmccCmdGetOffer> fetched = new AtomicReference<>();
		TemplateController.postCommand(new GmccCmdGetOffer("5001", "701", false, (command, result) -> fetched.set(command)));
		Await.until("the offer", () -> fetched.get() != null);
		LocalOffer offer = fetched.get().getLocalOffer();
		assertNotNull("offer 5001 from the stand-in", offer);
		AtomicReference<GmccCmdGetImage> artwork = new AtomicReference<>();
		AtomicReference<GmccCmdGetImage> thumbnail = new AtomicReference<>();
		TemplateController.postCommand(new GmccCmdGetImage(offer.getArtworkUrl(), (command, result) -> artwork.set(command)));
		TemplateController.postCommand(new GmccCmdGetImage(offer.getThumbnailUrl(), (command, result) -> thumbnail.set(command)));
		Await.until("the offer's images", () -> artwork.get() != null && thumbnail.get() != null);
		offer.setArtwork(artwork.get().getBitmap());
		offer.setThumbnail(thumbnail.get().getBitmap());
		OfferHolder.setLocalOffer(offer);
		return offer;
	}

	/** The intent the popups and the notification receiver start the detail screen with. */
	public static Intent detailIntent() {
		return new Intent(Intent.ACTION_MAIN).setClassName("br.com.galrodex.timwidget.timmusic", OfferDetailActivity.class.getName())
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	public static OfferServer offerServer() {
		return StubServer.start().handler("offers.example");
	}

	/** The types of the feedbacks the stand-in received after the first {@code from}. */
	public static List<String> feedbackTypes(int from) {
		List<String> types = new ArrayList<>();
		List<OfferServer.Feedback> feedbacks = offerServer().feedbacks();
		for (OfferServer.Feedback feedback : feedbacks.subList(from, feedbacks.size())) {
			types.add(feedback.type());
		}
		return types;
	}

	public static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
