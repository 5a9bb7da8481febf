package com.welrotec.gmcctemplate.fragments;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrotec.gmcc.richclient.connector.action.BillingFeedback;
import com.welrotec.gmcc.richclient.connector.action.BillingFeedbackStatus;
import com.welrotec.gmcctemplate.GmccTemplate;
import com.welrotec.gmcctemplate.R;
import com.welrotec.gmcctemplate.controller.GmccCmdSendBillingFeedback;
import com.welrotec.gmcctemplate.controller.GmccCmdSendFeedback;
import com.welrotec.gmcctemplate.controller.LocalOffer;
import com.welrotec.gmcctemplate.controller.OfferHolder;
import com.welrotec.gmcctemplate.controller.TemplateController;
import com.welrotec.gmcctemplate.enums.BillingType;
import com.welrotec.gmcctemplate.enums.GmccFeedback;
import com.welrotec.gmcctemplate.enums.StepStyle;
import com.welrotec.gmcctemplate.uiutil.ProgressWheel;
import com.welrotec.gmcctemplate.uiutil.UiUtils;
import com.welrotec.gmcctemplate.util.ConnectionUtil;
import com.welrotec.gmcctemplate.util.PurchaseStepManager;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

public class OfferProgressFragment extends BaseFragment implements ISimpleDialogListener {
	private static final String SMS_SENT_ACTION = "SMS_SENT_ACTION";
	private static final String EXTRA_SMS_SENT_TOKEN = "SMS_SENT_TOKEN";
	private String smsSentToken;
	private static final int BILLING_CODE_NPE_SMS_TEXT_OVERFLOW = 101;
	private static final int BILLING_CODE_SMS_PARAM_EMPTY = 102;
	private static final int BILLING_CODE_SMS_NO_NETWORK = 103;
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	private LocalOffer offer;
	private TextView tv_main_title;
	private ImageView iv_artwork;
	private TextView tv_step;
	private ProgressWheel pw_wheel;
	private BuyStatus buyStatus = BuyStatus.PENDING;
    private boolean allowToBuy = true;
	private boolean isForeground = false;

	private enum BuyStatus {
		PENDING,
		SUCCESS,
		FAILURE
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_purchase_progress, container, false);

		// Both screens read the offer from OfferHolder. With no offer the activity is finished and
		// no views are bound.
		offer = OfferHolder.getLocalOffer();
		buyStatus = BuyStatus.PENDING;

		if (offer == null) {
            //No offer available: go back to the stack origin.
            getActivity().finish();
		} else {
			// Title
			tv_main_title = (TextView) view.findViewById(R.id.action_bar_title_tv_main_title);
			String customMainTitle = offer.getTitle();
			if (customMainTitle == null || customMainTitle.trim().isEmpty()) {
				tv_main_title.setVisibility(View.GONE);
			} else {
				tv_main_title.setText(customMainTitle);
			}

			// Artwork
			iv_artwork = (ImageView) view.findViewById(R.id.purchase_progress_iv_artwork);
			iv_artwork.setImageBitmap(offer.getArtwork());

			// Step
			tv_step = (TextView) view.findViewById(R.id.purchase_progress_tv_step);
			// Only these four styles include a progress step. Any other style blocks the buy
			// below.
			switch (PurchaseStepManager.getStepStyle()) {
				case STYLE_FULL:
					tv_step.setText(getString(R.string.purchase_step_style_full_23));
					break;
				case STYLE_ONLY_PROGRESS:
					tv_step.setText(getString(R.string.purchase_step_style_only_progress_11));
					break;
				case STYLE_NO_CONFIRMATION:
					tv_step.setText(getString(R.string.purchase_step_style_no_confirmation_12));
					break;
				case STYLE_NO_RESULT:
					tv_step.setText(getString(R.string.purchase_step_style_no_result_22));
					break;
				default:
	                // With allowToBuy false, no spinner, buy feedback or billing happens; only the
	                // dialog is shown.
	                allowToBuy = false; //Unsupported step style: skip buy.
					showNotSupportedStepStyleDialog();
					break;
			}

			// The colour is stored without "#". It is applied only when the check accepts it.
			if(UiUtils.checkColorValidity(offer.getForegroundColor()))
				tv_main_title.setTextColor(Color.parseColor("#" + offer.getForegroundColor()));

	        // The buy feedback is posted before billing starts, so it is sent even when billing
	        // then fails.
	        if (allowToBuy) {
				// Spinner
				pw_wheel = (ProgressWheel) view.findViewById(R.id.purchase_progress_pw_wheel);
				pw_wheel.setBarLength(180);
				pw_wheel.spin();

				// Send "buy" feedback
				GmccCmdSendFeedback feedbackBuy = new GmccCmdSendFeedback(offer.getId(), offer.getCampaignId(), GmccFeedback.BUY);
				TemplateController.postCommand(feedbackBuy);

				// Perform the billing after buy
				performBillingAfterBuy();
	        }

        }

		return view;
	}

	/**
	 * Only SMS billing waits for a result. Other billing types go straight to the next step. Empty
	 * keyword or short code, or no telephony network, posts a KO feedback with code 102 or 103 and
	 * shows the error dialog.
	 */
	private void performBillingAfterBuy() {
		if (offer.getBillingType() == BillingType.SMS) {
			String smsText = offer.getBillingKeyword();
			String smsNumber = offer.getBillingShortCode();

			if (!TextUtils.isEmpty(smsText) && !TextUtils.isEmpty(smsNumber)) {
                if (ConnectionUtil.isTelephonyNetworkAvailable(GmccTemplate.getContext())) {
					sendPremiumSMS(offer);
				} else {
					// No mobile network
                	BillingFeedback actionBillingFeedback = getBillingFeedbackForSmsSentIntent(BILLING_CODE_SMS_NO_NETWORK);
	                GmccCmdSendBillingFeedback billingFeedback = new GmccCmdSendBillingFeedback(this.offer.getId(),
	                        this.offer.getCampaignId(), actionBillingFeedback);
	                TemplateController.postCommand(billingFeedback);

					SimpleDialogFragment.createBuilder(getActivity(), getFragmentManager())
					                    .setTitle(getString(R.string.error))
					                    .setMessage(getString(R.string.error_no_mobile_network))
					                    .setPositiveButtonText(getString(R.string.dialog_back))
					                    .setNegativeButtonText(getString(R.string.dialog_cancel))
					                    .setCancelableOnTouchOutside(false)
					                    .setCancelable(false)
					                    .setTargetFragment(this, 20001)
					                    .show();
				}
			} else {
            	BillingFeedback actionBillingFeedback = getBillingFeedbackForSmsSentIntent(BILLING_CODE_SMS_PARAM_EMPTY);
                GmccCmdSendBillingFeedback billingFeedback = new GmccCmdSendBillingFeedback(this.offer.getId(),
                        this.offer.getCampaignId(), actionBillingFeedback);
                TemplateController.postCommand(billingFeedback);

				// Empty keyword or short-code
				SimpleDialogFragment.createBuilder(getActivity(), getFragmentManager())
				                    .setTitle(getString(R.string.error))
				                    .setMessage(getString(R.string.error_send_premium_sms))
				                    .setPositiveButtonText(getString(R.string.dialog_back))
				                    .setNegativeButtonText(getString(R.string.dialog_cancel))
				                    .setCancelableOnTouchOutside(false)
				                    .setCancelable(false)
				                    .setTargetFragment(this, 20001)
				                    .show();
			}
		} else {
			// Non-SMS billing
			goToNextStep();
		}
	}

	/**
	 * Registers the receiver before sending so the sent-status broadcast cannot arrive unheard.
	 * Each send gets a fresh token; only a broadcast carrying it is acted on.
	 */
	private void sendPremiumSMS(LocalOffer offer) {

	    SmsManager smsManager = SmsManager.getDefault();

	    // Send the keyword in a SMS
	    String smsText = offer.getBillingKeyword();
	    String smsNumber = offer.getBillingShortCode();
	    getActivity().registerReceiver(buySendingReceiver, new IntentFilter(SMS_SENT_ACTION));
	    smsSentToken = UUID.randomUUID().toString();
	    Intent sentIntent = new Intent(SMS_SENT_ACTION);
	    // Limiting the intent to this package keeps other apps from receiving the sent-status
	    // broadcast.
	    sentIntent.setPackage(getActivity().getPackageName());
	    sentIntent.putExtra(EXTRA_SMS_SENT_TOKEN, smsSentToken);
	    // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent per action, so a newer
	    // send overwrites the token extra and an earlier pending result is then ignored.
	    PendingIntent smsSentIntent = PendingIntent.getBroadcast(getActivity(), 0, sentIntent,
	            PendingIntent.FLAG_UPDATE_CURRENT);
	    // A NullPointerException here is reported as code 101. No broadcast will follow, so the
	    // receiver is unregistered at once.
	    try {
	        smsManager.sendTextMessage(smsNumber, null, smsText, smsSentIntent, null);
	    } catch (NullPointerException exception) {
	        // If the text to be send is too long for 1 SMS.
	        getActivity().unregisterReceiver(buySendingReceiver);
	        BillingFeedback actionBillingFeedback = getBillingFeedbackForSmsSentIntent(BILLING_CODE_NPE_SMS_TEXT_OVERFLOW);
	        GmccCmdSendBillingFeedback billingFeedback = new GmccCmdSendBillingFeedback(this.offer.getId(),
	                this.offer.getCampaignId(), actionBillingFeedback);
	        TemplateController.postCommand(billingFeedback);

	        SimpleDialogFragment.createBuilder(getActivity(), getFragmentManager()).setTitle(getString(R.string.error))
	                            .setMessage(getString(R.string.error_send_premium_sms))
	                            .setPositiveButtonText(getString(R.string.dialog_back))
	                            .setNegativeButtonText(getString(R.string.dialog_cancel))
	                            .setCancelableOnTouchOutside(false).setCancelable(false)
	                            .setTargetFragment(this, 20001).show();
	    }
	}

	/**
	 * Handles the sent-status broadcast. getResultCode() is the status of the SMS send, e.g.
	 * Activity.RESULT_OK or an SmsManager error.
	 */
	private BroadcastReceiver buySendingReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts without the current token are dropped. Clearing the token makes a
			// repeated delivery of the same result a no-op.
			if (intent == null || smsSentToken == null
					|| !smsSentToken.equals(intent.getStringExtra(EXTRA_SMS_SENT_TOKEN))) {
				return;
			}
			smsSentToken = null;

			BillingFeedback actionBillingFeedback = getBillingFeedbackForSmsSentIntent(getResultCode());
			GmccCmdSendBillingFeedback billingFeedback = new GmccCmdSendBillingFeedback(offer.getId(),
					offer.getCampaignId(), actionBillingFeedback);
			TemplateController.postCommand(billingFeedback);

			//Unregister, then mark the purchase as successful only if result was "OK"
			getActivity().unregisterReceiver(buySendingReceiver);

			// Only RESULT_OK counts as success. Every other code, known or not, is a failure.
			if (getResultCode() == Activity.RESULT_OK) {
				buyStatus = BuyStatus.SUCCESS;
			} else {
				buyStatus = BuyStatus.FAILURE;
			}

			// The status is stored before this call, so if the fragment is paused now, onResume
			// replays it.
			onBuyComplete();
		}
	};

	enum BillingErrorMessage {
	    ERROR_GENERIC_FAILURE("Generic failure cause"),
	    ERROR_RADIO_OFF("Failed because radio was explicitly turned off"),
	    ERROR_NULL_PDU("Failed because no pdu provided"),
	    ERROR_NO_SERVICE("Failed because service is currently unavailable"),
	    ERROR_UNKNOWN_ERROR("Unknown error code");

	    private BillingErrorMessage(final String text) {
	        this.text = text;
	    }
	    private final String text;

	    @Override public String toString() {
	        return this.text;
	    }
	}

	/**
	 * Navigates or shows the error dialog only while resumed. A result that arrives in the
	 * background waits in buyStatus until onResume. PENDING does nothing.
	 */
	private void onBuyComplete() {
		//Go to next step only if foreground (i.e. user is currently able to see it).
		if (isForeground) {
			//Go to next step in case of success
			if (buyStatus == BuyStatus.SUCCESS) {

				goToNextStep();

			} else if (buyStatus == BuyStatus.FAILURE) {

				SimpleDialogFragment.createBuilder(getActivity(), getFragmentManager()).setTitle(getString(R.string.error))
				                    .setMessage(getString(R.string.error_send_premium_sms))
				                    .setPositiveButtonText(getString(R.string.dialog_back))
									.setNegativeButtonText(getString(R.string.dialog_cancel))
									.setCancelableOnTouchOutside(false)
									.setCancelable(false)
				                    .setTargetFragment(this, 20001).show();
			}
		}
	}

	private void goToNextStep() {
		// FULL and NO_CONFIRMATION continue to the result screen. ONLY_PROGRESS and NO_RESULT end
		// the flow here.
		if (PurchaseStepManager.getStepStyle() == StepStyle.STYLE_FULL || PurchaseStepManager.getStepStyle() == StepStyle.STYLE_NO_CONFIRMATION) {
			Fragment newFragment = new OfferResultFragment();
			getFragmentManager().beginTransaction().replace(R.id.fragment_container, newFragment, "RESULT").commit();
		} else if (PurchaseStepManager.getStepStyle() == StepStyle.STYLE_ONLY_PROGRESS || PurchaseStepManager.getStepStyle() == StepStyle.STYLE_NO_RESULT) {
			exitWithoutCancelFeedback();
		} else {
			showNotSupportedStepStyleDialog();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		//Set fragment to be in foreground (i.e. visible to user).
		isForeground = true;

		// Replays a result that arrived while paused. Without this the user would stay on the
		// spinner.
		if(buyStatus != BuyStatus.PENDING) {
			//If buy is already complete, process result.
			onBuyComplete();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		//Set fragment to not be in foreground anymore (i.e. no longer visible to user).
		isForeground = false;
	}

	/**
	 * Every error dialog in this fragment uses request code 20001. Back finishes the activity,
	 * Cancel exits the purchase.
	 */
	@Override public void onPositiveButtonClicked(int requestCode) {
		switch (requestCode) {

			// Must be the same that we used to define the dialog
			case 20001:
				getActivity().finish();
				break;
		}
	}

	@Override public void onNegativeButtonClicked(int requestCode) {
		switch (requestCode) {

			// Must be the same that we used to define the dialog
			case 20001:
				exitOfferPurchase();
				break;
		}
	}

	@Override
	public void onNeutralButtonClicked(int requestCode) {
	}

	/**
	 * Maps a send result or a local code (101–103) to billing feedback. OK gives BILLING_REQUESTED
	 * with null code and message. Everything else is BILLING_REQUEST_KO with the code as text. An
	 * unlisted code, e.g. 7, becomes code "100" with message "Unknown error code : 7".
	 */
	public BillingFeedback getBillingFeedbackForSmsSentIntent(int resultCode) {
        BillingFeedbackStatus billingStatus = BillingFeedbackStatus.BILLING_REQUEST_KO;
        String billingErrorCode = String.valueOf(resultCode);
        String billingErrorMessage = null;

        switch (resultCode) {
            case Activity.RESULT_OK:
                billingStatus = BillingFeedbackStatus.BILLING_REQUESTED;
                //Success case has null error code/message
                billingErrorCode = null;
                billingErrorMessage = null;
                break;
            case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                billingErrorMessage = BillingErrorMessage.ERROR_GENERIC_FAILURE.toString();
                break;
            case SmsManager.RESULT_ERROR_RADIO_OFF:
                billingErrorMessage = BillingErrorMessage.ERROR_RADIO_OFF.toString();
                break;
            case SmsManager.RESULT_ERROR_NULL_PDU:
                billingErrorMessage = BillingErrorMessage.ERROR_NULL_PDU.toString();
                break;
            case SmsManager.RESULT_ERROR_NO_SERVICE:
                billingErrorMessage = BillingErrorMessage.ERROR_NO_SERVICE.toString();
                break;
            case BILLING_CODE_NPE_SMS_TEXT_OVERFLOW:
                billingErrorMessage = "Keyword is too long for SMS";
                break;
            case BILLING_CODE_SMS_PARAM_EMPTY:
                billingErrorMessage = "Billing short code or keyword is missing in offer";
                break;
            case BILLING_CODE_SMS_NO_NETWORK:
                billingErrorMessage = "Does not have telephony network to send SMS";
                break;
            default:
                billingErrorCode = "100";
                billingErrorMessage = BillingErrorMessage.ERROR_UNKNOWN_ERROR.toString();

                //append the unknown result code to the message
                billingErrorMessage += (" : " + resultCode);
                break;
        }

        BillingFeedback actionBillingFeedback = new BillingFeedback.Builder().setBillingDate(getCurrentDateUTC())
                .setBillingStatus(billingStatus).setBillingErrorCode(billingErrorCode)
                .setBillingErrorMsg(billingErrorMessage).build();
        return actionBillingFeedback;
    }

	/**
	 * Format-then-parse keeps the same instant but drops milliseconds: 12:34:56.789 comes back as
	 * 12:34:56.000. Returns null if parsing fails.
	 */
	public Date getCurrentDateUTC() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String utcTimeString = simpleDateFormat.format(new Date());

        Date dateInUTC = null;
        try {
            dateInUTC = simpleDateFormat.parse(utcTimeString);
        } catch (ParseException e) {
            //do nothing returning null
        }
        return dateInUTC;
    }
}
