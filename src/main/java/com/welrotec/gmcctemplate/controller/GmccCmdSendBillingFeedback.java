package com.welrotec.gmcctemplate.controller;

import android.util.Log;

import com.google.gson.Gson;
import com.welrotec.gmcc.richclient.connector.GMCCConnector;
import com.welrotec.gmcc.richclient.connector.GMCCConnectorException;
import com.welrotec.gmcc.richclient.connector.action.BillingFeedback;
import com.welrotec.gmcc.richclient.connector.response.GMCCResponse;

/**
 * GMCC command to send the billing outcome of a purchase to GMCC for a given offer
 * (fire-and-forget).
 */
public class GmccCmdSendBillingFeedback extends GmccCmd {
    private static final String TAG = GmccCmdSendBillingFeedback.class.getSimpleName();

    /**
     * The feedback action in the offer feedback URL; the BillingFeedback goes into its details.
     */
    private static final String ACTION_BILLING = "billing";

    @Override
    public String toString() {
        return super.toString();
    }

    //
    // PRIVATE
    //

    private final String          mOfferId;
    private final String          mCampaignId;
    private final BillingFeedback mBillingFeedback;
    private boolean mSucceeded = false;

    public GmccCmdSendBillingFeedback(String offerId, String campaignId, BillingFeedback billingFeedback) {
        mOfferId         = offerId;
        mCampaignId      = campaignId;
        mBillingFeedback = billingFeedback;
    }

    //
    // GmccCmd implementation
    //

    @Override
    protected void execute() {
        try {
            // BillingFeedback has no getters: Gson writes its billingDate, billingStatus,
            // billingErrorCode and billingErrorMsg fields.
            final String details = new Gson().toJson(mBillingFeedback);
            GMCCResponse response = GMCCConnector.getInstance().feedback(mOfferId, mCampaignId, ACTION_BILLING, details);
            mSucceeded = (response != null) && response.isSuccessful();
        } catch (GMCCConnectorException e) {
        }
    }

    @Override
    protected void completed() {
        if (!mSucceeded) {
            Log.w(TAG, "Billing feedback not sent for offer " + mOfferId);
        }
    }

}
