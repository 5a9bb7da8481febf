package com.welrotec.gmcctemplate.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.util.Log;

import com.welrotec.gmcc.richclient.htmloffer.GMCCHtmlOfferException;
import com.welrotec.gmcc.richclient.htmloffer.GmccOfferWebView;
import com.welrotec.gmcc.richclient.htmloffer.HtmlOffer;
import com.welrotec.gmcctemplate.util.ConnectionUtil;

/**
 * The buy action of an HTML offer page: sends the offer's keyword as a premium SMS to its short
 * code, then tells the page the outcome through its buyActionResponse callback.
 *
 * Premium-SMS billing answers unpaid in this build: the sent result of the purchase SMS is taken
 * as a failure, whatever the network does with the message. Only a test changes
 * sSmsSentResult to make a purchase paid.
 */
public class GmccActionBuy {
    private static final String TAG = GmccActionBuy.class.getSimpleName();

    /**
     * The only billing type this action can bill.
     */
    private static final String BILLING_TYPE_SMS = "sms";

    // Error codes sent to the page, as the native purchase flow reports them.
    private static final int BUY_CODE_SMS_SEND_FAILED = 101;
    private static final int BUY_CODE_SMS_PARAM_EMPTY = 102;
    private static final int BUY_CODE_SMS_NO_NETWORK = 103;
    private static final int BUY_CODE_NO_OFFER = 104;
    private static final int BUY_CODE_BILLING_TYPE_NOT_SUPPORTED = 105;

    /**
     * The sent result that billing answers for a purchase SMS: a failure. Tests alone set it to
     * Activity.RESULT_OK.
     */
    static volatile int sSmsSentResult = SmsManager.RESULT_ERROR_GENERIC_FAILURE;

    private final GmccOfferWebView mWebView;
    /**
     * The page's reference of the purchase (an encrypted offer reference from the server). It is
     * not read on the device; the offer billed is the one the page shows.
     */
    private final String mBuyReference;

    public GmccActionBuy(GmccOfferWebView webView, String buyJsonObject) {
        mWebView = webView;
        mBuyReference = buyJsonObject;
    }

    /**
     * Bills the current offer. Called on the page's JavaScript thread; the answer reaches the page
     * on the main thread.
     */
    public void buyAction() {
        HtmlOffer offer = OfferHolder.getHtmlOfferOffer();
        if (offer == null) {
            answer(null, false, BUY_CODE_NO_OFFER, "No offer to buy");
            return;
        }
        final String offerId = offer.getId();
        Log.i(TAG, "Buy requested for offer " + offerId + " (reference " + mBuyReference + ")");

        if (!BILLING_TYPE_SMS.equalsIgnoreCase(offer.getBillingType())) {
            answer(offerId, false, BUY_CODE_BILLING_TYPE_NOT_SUPPORTED, "Billing type not supported: " + offer.getBillingType());
            return;
        }
        String smsText = offer.getBillingSmsKeyword();
        String smsNumber = offer.getBillingSmsShortcode();
        if (TextUtils.isEmpty(smsText) || TextUtils.isEmpty(smsNumber)) {
            answer(offerId, false, BUY_CODE_SMS_PARAM_EMPTY, "Billing short code or keyword is missing in offer");
            return;
        }
        Context context = mWebView.getContext().getApplicationContext();
        if (!ConnectionUtil.isTelephonyNetworkAvailable(context)) {
            answer(offerId, false, BUY_CODE_SMS_NO_NETWORK, "Does not have telephony network to send SMS");
            return;
        }

        try {
            SmsManager.getDefault().sendTextMessage(smsNumber, null, smsText, null, null);
        } catch (RuntimeException e) {
            // E.g. a keyword too long for one SMS, or the SMS permission refused.
            answer(offerId, false, BUY_CODE_SMS_SEND_FAILED, "Failed to send the premium SMS: " + e.getMessage());
            return;
        }

        // The sent result comes later, on the main thread, as the platform's would.
        final int sentResult = sSmsSentResult;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onSmsSent(offerId, sentResult);
            }
        });
    }

    /**
     * Only RESULT_OK counts as paid. Every other code is a failure.
     */
    private void onSmsSent(String offerId, int resultCode) {
        switch (resultCode) {
            case Activity.RESULT_OK:
                answer(offerId, true, 0, "Successful");
                break;
            case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                answer(offerId, false, resultCode, "Generic failure cause");
                break;
            case SmsManager.RESULT_ERROR_RADIO_OFF:
                answer(offerId, false, resultCode, "Failed because radio was explicitly turned off");
                break;
            case SmsManager.RESULT_ERROR_NULL_PDU:
                answer(offerId, false, resultCode, "Failed because no pdu provided");
                break;
            case SmsManager.RESULT_ERROR_NO_SERVICE:
                answer(offerId, false, resultCode, "Failed because service is currently unavailable");
                break;
            default:
                answer(offerId, false, resultCode, "Unknown error code : " + resultCode);
                break;
        }
    }

    private void answer(String offerId, boolean result, int errorCode, String errorMessage) {
        if (!result) {
            Log.w(TAG, "Buy of offer " + offerId + " failed: " + errorCode + " " + errorMessage);
        }
        try {
            mWebView.getJavascriptCallback().buyAcceptanceCallback(offerId, result, errorCode, errorMessage);
        } catch (GMCCHtmlOfferException e) {
            Log.w(TAG, "Buy result not delivered to the page", e);
        }
    }
}
