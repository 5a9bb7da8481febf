/*
 * Shows the offer held by OfferHolder as a detail screen and sends its main button either to an
 * app store download or to the purchase flow. onCreate fills each text view from the offer, hides
 * views whose text ends up empty, applies the offer's colours and button labels, then posts click
 * and viewed feedback commands to TemplateController. Buy opens the store, shows an error dialog,
 * finishes, or starts OfferPurchaseActivity for a result, and onActivityResult closes this screen
 * for result codes 10001 and 10002. Cancel and back both go through onBackPressed, which posts
 * cancel feedback first. A static reference to the live instance lets other code close it through
 * finishCurrentInstance.
 */
package com.welrotec.gmcctemplate.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welrotec.gmcctemplate.R;
import com.welrotec.gmcctemplate.controller.GmccCmdSendFeedback;
import com.welrotec.gmcctemplate.controller.GmccCmdSendViewFeedback;
import com.welrotec.gmcctemplate.controller.LocalOffer;
import com.welrotec.gmcctemplate.controller.OfferHolder;
import com.welrotec.gmcctemplate.controller.TemplateController;
import com.welrotec.gmcctemplate.enums.BillingType;
import com.welrotec.gmcctemplate.enums.GmccFeedback;
import com.welrotec.gmcctemplate.enums.OfferType;
import com.welrotec.gmcctemplate.enums.StepStyle;
import com.welrotec.gmcctemplate.uiutil.DisplayManager;
import com.welrotec.gmcctemplate.uiutil.UiUtils;
import com.welrotec.gmcctemplate.util.PurchaseStepManager;

import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

public class OfferDetailActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * Set in onCreate and cleared in onDestroy or finishCurrentInstance, so finishCurrentInstance
	 * acts only while an instance is recorded.
	 */
	private static OfferDetailActivity sOfferDetailActivity = null;

	/**
	 * Read once from OfferHolder in onCreate. The other methods assume it is non-null, which holds
	 * because a null offer finishes the activity before any click listener is attached.
	 */
	private LocalOffer offer;
	
	private LinearLayout ll_buttons;
	private LinearLayout ll_content;

	private Button btn_buy;
	private Button btn_cancel;
	
	private TextView tv_main_title;
	private TextView tv_title;
	private TextView tv_detail;
	private TextView tv_price;

	private TextView tv_tac_title;
	private TextView tv_tac;
	
	private ScrollView sv_content;
	
	private ImageView iv_artwork;
	
	private View v_btn_separator;
	private View v_title_separator;
	
	/**
	 * Finishes the recorded instance, if there is one, and drops the reference so that a second
	 * call does nothing.
	 */
	public static void finishCurrentInstance(){
		if (sOfferDetailActivity!=null){
			sOfferDetailActivity.finish();
			sOfferDetailActivity = null;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_offer_detail);

		sOfferDetailActivity = this;

		offer = OfferHolder.getLocalOffer();

		// When no offer is held, nothing is bound and no feedback is posted; the activity just
		// closes.
		if (offer == null) {
			finish();
		} else {
			
		
			v_btn_separator = findViewById(R.id.offer_detail_v_btn_separator);
			v_title_separator = findViewById(R.id.offer_detail_v_title_separator);
			ll_buttons = (LinearLayout) findViewById(R.id.offer_detail_ll_buttons);
			ll_content = (LinearLayout) findViewById(R.id.offer_detail_ll_content);
			sv_content = (ScrollView) findViewById(R.id.offer_detail_sv_content);
			
			tv_main_title = (TextView) findViewById(R.id.action_bar_title_tv_main_title);
			String customMainTitle = offer.getTitle();
			// A null, empty or whitespace-only title hides the action bar title rather than
			// showing blank text.
			if (customMainTitle != null && ! customMainTitle.trim().isEmpty()){
				tv_main_title.setText(customMainTitle);
			}
			else {
				tv_main_title.setVisibility(View.GONE);
			}
			
			tv_title = (TextView) findViewById(R.id.offer_detail_tv_title);
			tv_title.setText(offer.getPushTeasingMessage());
			// Emptiness is checked on the view's text after setText, so a null message also counts
			// as empty and hides the view.
			if (tv_title.getText().toString().isEmpty()){
				tv_title.setVisibility(View.GONE);
			}
			
			tv_price = (TextView) findViewById(R.id.offer_detail_tv_price);
			tv_price.setText(offer.getDefaultPriceDisplay());
			if (tv_price.getText().toString().isEmpty()){
				tv_price.setVisibility(View.GONE);
			}
			
			// The separator under the title block is hidden only when both title and price are
			// hidden; either one keeps it.
			if (tv_title.getText().toString().isEmpty() && tv_price.getText().toString().isEmpty()){
				v_title_separator.setVisibility(View.GONE);
			}

			tv_detail = (TextView) findViewById(R.id.offer_detail_tv_detail);
			tv_detail.setText(offer.getLongDescription());
			if (tv_detail.getText().toString().isEmpty()){
				tv_detail.setVisibility(View.GONE);
			}
			
			tv_tac_title = (TextView) findViewById(R.id.offer_detail_tv_tac_title);
			
			tv_tac = (TextView) findViewById(R.id.offer_detail_tv_tac);
			tv_tac.setText(offer.getTerm());
			// When there are no terms, the terms heading is hidden along with the terms text.
			if (tv_tac.getText().toString().isEmpty()){
				tv_tac_title.setVisibility(View.GONE);
				tv_tac.setVisibility(View.GONE);
			}
			
			iv_artwork = (ImageView) findViewById(R.id.offer_detail_iv_artwork);
			// With no artwork the image view keeps whatever the layout gives it.
			if (offer.getArtwork()!=null){
				iv_artwork.setImageBitmap(offer.getArtwork());
			}

			btn_buy = (Button) findViewById(R.id.offer_detail_btn_buy);
			btn_buy.setOnClickListener(this);

			btn_cancel = (Button) findViewById(R.id.offer_detail_btn_cancel);
			btn_cancel.setOnClickListener(this);
			
			// The value is prefixed with '#' for Color.parseColor, which throws
			// IllegalArgumentException on text it cannot parse. The validity check runs first, and
			// an invalid value leaves the layout's colour in place.
			if (UiUtils.checkColorValidity(offer.getBackgroundColor())) ll_content.setBackgroundColor(Color.parseColor("#" + offer.getBackgroundColor()));
			
			// One foreground colour goes to all six text views, including the action bar title
			// even when it is hidden.
			if (UiUtils.checkColorValidity(offer.getForegroundColor())){
				tv_main_title.setTextColor(Color.parseColor("#" + offer.getForegroundColor()));
				tv_title.setTextColor(Color.parseColor("#" + offer.getForegroundColor()));
				tv_detail.setTextColor(Color.parseColor("#" + offer.getForegroundColor()));
				tv_price.setTextColor(Color.parseColor("#" + offer.getForegroundColor()));
				tv_tac.setTextColor(Color.parseColor("#" + offer.getForegroundColor()));
				tv_tac_title.setTextColor(Color.parseColor("#" + offer.getForegroundColor()));
			}

			// Both helpers use btn_buy, btn_cancel and the layout containers, so they must run
			// after those are looked up.
			setBuyButtonString();
			
			showOrHideCancel();
			
			// click feedback:
			GmccCmdSendFeedback feedbackClick = new GmccCmdSendFeedback(offer.getId(), offer.getCampaignId(), GmccFeedback.CLICK);
			// Click and viewed feedback are posted here, once per onCreate that finds an offer.
			TemplateController.postCommand(feedbackClick);
			
			// viewed feedback:
			GmccCmdSendViewFeedback feedbackViewed = new GmccCmdSendViewFeedback(offer.getId(), offer.getCampaignId());
			TemplateController.postCommand(feedbackViewed);
		}
	}

	@Override
	protected void onDestroy() {
		sOfferDetailActivity = null;
		super.onDestroy();
	}

	/**
	 * Shows the cancel button when the offer asks for it, labelled with the offer's trimmed custom
	 * text or the default string. It then splits the screen between content and buttons by layout
	 * weight, and both splits total 400. With cancel shown, a small display gets 90 content to 310
	 * buttons and other displays get 160 to 240. Without cancel, the 90/310 split is used on every
	 * display.
	 */
	private void showOrHideCancel() {
		if (offer.isDisplayCancelButtonFlag()){
			v_btn_separator.setVisibility(View.VISIBLE);
			btn_cancel.setVisibility(View.VISIBLE);
			btn_cancel.setText(offer.getCancelCustomString() == null || offer.getCancelCustomString().trim().isEmpty() ? getString(R.string.btn_cancel) : offer.getCancelCustomString().trim());
			
			boolean smallDisplay = DisplayManager.isSmallDisplay(getWindowManager());
			float contentWeight = smallDisplay ? 90 : 160;
			float buttonsWeight = smallDisplay ? 310 : 240;
			LinearLayout.LayoutParams sv_param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, contentWeight);
			sv_content.setLayoutParams(sv_param);
			LinearLayout.LayoutParams ll_param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, buttonsWeight);
			ll_buttons.setLayoutParams(ll_param);
		}
		else {
			v_btn_separator.setVisibility(View.GONE);
			btn_cancel.setVisibility(View.GONE);
			
			LinearLayout.LayoutParams sv_param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 90);
			sv_content.setLayoutParams(sv_param);
			LinearLayout.LayoutParams ll_param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 310);
			ll_buttons.setLayoutParams(ll_param);
		}
	}

	/**
	 * Apps get a download label and every other offer type gets a buy label. In both cases a null
	 * or blank custom string falls back to the resource string, and a custom string is trimmed.
	 */
	private void setBuyButtonString() {
		if (offer.getType() == OfferType.APP){
			String customString = offer.getDownloadCustomString();
			if (customString == null || customString.trim().isEmpty()){
				btn_buy.setText(getString(R.string.btn_download_now));
			}
			else{
				btn_buy.setText(customString.trim());
			}
		}
		else{
			String customString = offer.getBuyCustomString();
			if (customString == null || customString.trim().isEmpty()){
				btn_buy.setText(getString(R.string.btn_buy_now));
			}
			else{
				btn_buy.setText(customString.trim());
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.offer_detail_btn_buy){
			if (offer.getType() == OfferType.APP) downloadApp();
			else { 
				// An SMS-billed offer cannot be bought without a short code, so a non-cancelable
				// error dialog is shown and the screen stays open.
				if (offer.getBillingType() == BillingType.SMS && (offer.getBillingShortCode()==null || offer.getBillingShortCode().isEmpty())){
					SimpleDialogFragment.createBuilder(this, getSupportFragmentManager()).setTitle(getString(R.string.error)).setMessage(getString(R.string.error_buy)).setCancelableOnTouchOutside(false).setCancelable(false).show();
				}
				else{
					// With STYLE_NOTHING no purchase screen is shown and this screen simply
					// closes. Every other style opens OfferPurchaseActivity, whose result is
					// handled in onActivityResult.
					if ( PurchaseStepManager.getStepStyle()== StepStyle.STYLE_NOTHING ){
						finish();
					}
					else startActivityForResult(new Intent(this, OfferPurchaseActivity.class), 0);
				}
			}
		}
		else if (v.getId() == R.id.offer_detail_btn_cancel){
			onBackPressed();
		}
	}
	
	/**
	 * Needs a non-empty download URL. Otherwise it shows an error dialog and posts no feedback.
	 */
	private void downloadApp() {
		String url = offer.getDownloadUrl();
		if (url != null && ! url.isEmpty()){
			// The package name is everything after the first '=', so
			// '...details?id=com.example.app' gives 'com.example.app'. With no '=', indexOf
			// returns -1, the start index becomes 0, and the whole URL is used.
			String appPackageName = url.substring(url.indexOf("=")+1, url.length());
			try {
			    // The market: scheme is tried first. If no activity handles it, the same package
			    // is opened through the web store URL, and download feedback follows either way.
			    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
			} catch (ActivityNotFoundException anfe) {
			    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
			}
			
			// send download feedback:
			GmccCmdSendFeedback feedbackDownload = new GmccCmdSendFeedback(offer.getId(), offer.getCampaignId(), GmccFeedback.DOWNLOAD);
			TemplateController.postCommand(feedbackDownload);	
		}
		else{
			SimpleDialogFragment.createBuilder(this, getSupportFragmentManager()).setTitle(getString(R.string.error)).setMessage(getString(R.string.error_download)).setCancelableOnTouchOutside(false).setCancelable(false).show();
		}
	}
	
	private void sendCancelFeedback() {
		// send cancel feedback:
		GmccCmdSendFeedback feedbackCancel = new GmccCmdSendFeedback(offer.getId(), offer.getCampaignId(), GmccFeedback.CANCEL);
		TemplateController.postCommand(feedbackCancel);	
	}

	@Override
	public void onBackPressed() {
		// Both the system back key and the cancel button land here, so each one posts cancel
		// feedback before the activity closes.
		sendCancelFeedback();
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 10001 is the result OfferPurchaseActivity sets when it is left by back from its result
		// step, and here it counts as a cancel. 10002 closes this screen without feedback, and any
		// other code keeps it open.
		if (resultCode == 10001){
			sendCancelFeedback();
			OfferDetailActivity.this.finish();	
		}
		else if (resultCode == 10002){
			OfferDetailActivity.this.finish();	
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
