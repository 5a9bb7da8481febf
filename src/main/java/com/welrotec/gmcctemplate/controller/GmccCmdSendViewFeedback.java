/*
 * Tells GMCC that one offer was viewed in a given campaign by sending the pair to the connector's
 * sendViewedOffers call. execute records SUCCEEDED only for a non-null response that reports
 * success. completed then reports that result to the optional callback.
 */
package com.welrotec.gmcctemplate.controller;

import com.welrotec.gmcc.richclient.connector.GMCCConnector;
import com.welrotec.gmcc.richclient.connector.GMCCConnectorException;
import com.welrotec.gmcc.richclient.connector.ViewedOffer;
import com.welrotec.gmcc.richclient.connector.response.SendViewedOffersResponse;

/**
 * GMCC command to send offer view feedback to GMCC
 */
public class GmccCmdSendViewFeedback extends GmccCmd {

    //
    // API
    //

    /**
     * Execution result
     */
    public enum Result {
        SUCCEEDED,
        FAILED
    }

    /**
     * Callback for command completion
     */
    public interface OnCompleted {
        void onGmccCmdSendViewFeedbackCompleted(GmccCmdSendViewFeedback command, Result result);
    }

    @Override
    public String toString() {
        return super.toString();
    }

    //
    // PRIVATE
    //

    private final String      mOfferId;
    private final String      mCampaignId;
    private final OnCompleted mOnCompleted;
    private Result            mResult = Result.FAILED;

    public GmccCmdSendViewFeedback(String offerId, String campaignId, OnCompleted onCompleted) {

        mOfferId     = offerId;
        mCampaignId  = campaignId;
        mOnCompleted = onCompleted;
    }

    /**
     * With no callback, the view is sent and its result stays inside the command.
     */
    public GmccCmdSendViewFeedback(String offerId, String campaignId) {
        this(offerId, campaignId, null);
    }

    //
    // GmccCmd implementation
    //

    @Override
    protected void execute() {
        try {

            final GMCCConnector gmcc  = GMCCConnector.getInstance();
            // sendViewedOffers takes an array, so a single view is sent as a one-element batch.
            final ViewedOffer[] offers = new ViewedOffer[] { new ViewedOffer(mOfferId, mCampaignId) };
            SendViewedOffersResponse viewedResponse = gmcc.sendViewedOffers(offers);

            // A null response or an unsuccessful one leaves the initial FAILED result.
            if ((viewedResponse != null) && viewedResponse.isSuccessful()) {
                mResult = Result.SUCCEEDED;
            }

        } catch (GMCCConnectorException e) {
        }
    }

    @Override
    protected void completed() {
        if (mOnCompleted != null) {
            // mResult is still FAILED here if execute threw or did not run.
            mOnCompleted.onGmccCmdSendViewFeedbackCompleted(GmccCmdSendViewFeedback.this, mResult);
        }
    }

}
