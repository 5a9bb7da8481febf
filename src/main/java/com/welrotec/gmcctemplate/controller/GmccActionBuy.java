package com.welrotec.gmcctemplate.controller;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.util.Log;

import com.welrotec.gmcc.richclient.htmloffer.GMCCHtmlOfferException;
import com.welrotec.gmcc.richclient.htmloffer.GmccOfferWebView;
import com.welrotec.gmcc.richclient.htmloffer.HtmlOffer;
import com.welrotec.gmcctemplate.util.ConnectionUtil;

/**
 * The buy action of an HTML offer page: sends the offer's keyword as a premium SMS to its short
 * code, then tells the page the outcome (the SMS's sent result) through its buyActionResponse
 * callback.
 */
public class GmccActionBuy {
    private static final String TAG = GmccActionBuy.class.getSimpleName();

    /**
     * The only billing type this action can bill.
     */
    private static final String BILLING_TYPE_SMS = "sms";

    /**
     * Action of the broadcast that carries the sent result of the purchase SMS.
     */
    private static final String SMS_SENT_ACTION = "com.welrotec.gmcctemplate.BUY_SMS_SENT";

    // Error codes sent to the page, as the native purchase flow reports them.
    private static final int BUY_CODE_SMS_SEND_FAILED = 101;
    private static final int BUY_CODE_SMS_PARAM_EMPTY = 102;
    private static final int BUY_CODE_SMS_NO_NETWORK = 103;
    private static final int BUY_CODE_BILLING_TYPE_NOT_SUPPORTED = 104;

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
     * Bills the current offer, which the page shows. Called on the page's JavaScript thread; the
     * sent result reaches the page on the main thread.
     */
    public void buyAction() {
        HtmlOffer offer = OfferHolder.getHtmlOffer();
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
        final Context context = mWebView.getContext().getApplicationContext();
        if (!ConnectionUtil.isTelephonyNetworkAvailable(context)) {
            answer(offerId, false, BUY_CODE_SMS_NO_NETWORK, "Does not have telephony network to send SMS");
            return;
        }

        // Registered before sending, so the sent result cannot arrive unheard.
        BroadcastReceiver sentReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                context.unregisterReceiver(this);
                onSmsSent(offerId, getResultCode());
            }
        };
        context.registerReceiver(sentReceiver, new IntentFilter(SMS_SENT_ACTION));
        Intent sentIntent = new Intent(SMS_SENT_ACTION).setPackage(context.getPackageName());
        PendingIntent smsSentIntent = PendingIntent.getBroadcast(context, 0, sentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        try {
            SmsManager.getDefault().sendTextMessage(smsNumber, null, smsText, smsSentIntent, null);
        } catch (RuntimeException e) {
            // E.g. a keyword too long for one SMS, or the SMS permission refused: no result follows.
            context.unregisterReceiver(sentReceiver);
            answer(offerId, false, BUY_CODE_SMS_SEND_FAILED, "Failed to send the premium SMS: " + e.getMessage());
        }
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
