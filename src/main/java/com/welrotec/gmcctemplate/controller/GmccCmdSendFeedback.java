/*
 * Reports one user action on an offer to GMCC. execute picks the connector call that matches the
 * GmccFeedback value and sends the offer and campaign ids with it. completed then passes the
 * outcome to an optional callback. The outcome is SUCCEEDED only when a response arrives and
 * reports success; unhandled feedback values and connector exceptions leave it FAILED.
 */
package com.welrotec.gmcctemplate.controller;

import com.welrotec.gmcc.richclient.connector.GMCCConnector;
import com.welrotec.gmcc.richclient.connector.GMCCConnectorException;
import com.welrotec.gmcc.richclient.connector.response.ActionResponse;
import com.welrotec.gmcctemplate.enums.GmccFeedback;

/**
 * GMCC command to send feedback to GMCC for a given offer
 */
public class GmccCmdSendFeedback extends GmccCmd {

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
        void onGmccCmdSendFeedbackCompleted(GmccCmdSendFeedback command, Result result);
    }

    @Override
    public String toString() {
        return super.toString();
    }

    //
    // PRIVATE
    //

    private final String       mOfferId;
    private final String       mCampaignId;
    private final GmccFeedback mGmccFeedback;
    private final OnCompleted  mOnCompleted;
    private Result mResult = Result.FAILED;

    public GmccCmdSendFeedback(String offerId, String campaignId, GmccFeedback gmccFeedback, OnCompleted onCompleted) {
        mOfferId      = offerId;
        mCampaignId   = campaignId;
        mGmccFeedback = gmccFeedback;
        mOnCompleted  = onCompleted;
    }

    /**
     * For fire-and-forget use: with no callback, completed does nothing and the result stays
     * inside the command.
     */
    public GmccCmdSendFeedback(String offerId, String campaignId, GmccFeedback gmccFeedback) {
        this(offerId, campaignId, gmccFeedback, null);
    }

    //
    // GmccCmd implementation
    //

    @Override
    protected void execute() {
        try {

            final GMCCConnector gmcc = GMCCConnector.getInstance();
            // Stays null for any value not handled below, which the success test then treats as a
            // failure.
            ActionResponse feedbackResponse = null;

            // Each handled value maps to exactly one connector action, and all of them take the
            // same offer and campaign ids.
            switch (mGmccFeedback) {
                case PUSH_DELIVERED:
                    feedbackResponse = gmcc.pushDelivered(mOfferId, mCampaignId);
                    break;

                case CLICK:
                    feedbackResponse = gmcc.click(mOfferId, mCampaignId);
                    break;

                case BUY:
                    feedbackResponse = gmcc.buy(mOfferId, mCampaignId);
                    break;

                case DOWNLOAD:
                    feedbackResponse = gmcc.download(mOfferId, mCampaignId);
                    break;

                case CANCEL:
                    feedbackResponse = gmcc.cancel(mOfferId, mCampaignId);
                    break;

                default:
                    // nothing to do
                    break;
            }

            // The null check covers the default branch, where no request was sent.
            if ((feedbackResponse != null) && feedbackResponse.isSuccessful()) {
                mResult = Result.SUCCEEDED;
            }

        } catch (GMCCConnectorException e) {
        }
    }

    @Override
    protected void completed() {
        // Passes this command as well, so one listener can tell several commands apart.
        if (mOnCompleted != null) {
            mOnCompleted.onGmccCmdSendFeedbackCompleted(GmccCmdSendFeedback.this, mResult);
        }
    }

}
