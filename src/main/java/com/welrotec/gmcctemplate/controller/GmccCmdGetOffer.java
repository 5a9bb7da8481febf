package com.welrotec.gmcctemplate.controller;

import com.welrotec.gmcc.richclient.connector.GMCCConnector;
import com.welrotec.gmcc.richclient.connector.GMCCConnectorException;
import com.welrotec.gmcc.richclient.connector.response.OfferResponse;

/**
 * GMCC command to get offer details
 */
public class GmccCmdGetOffer extends GmccCmd {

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
        void onGmccCmdGetOfferCompleted(GmccCmdGetOffer command, Result result);
    }

    // Get local offer
    public  LocalOffer getLocalOffer(){ return mLocalOffer; }

    @Override
    public String toString() {
        return super.toString();
    }

    //
    // PRIVATE
    //

    private final String  mOfferId;
    private final String  mCampaignId;
    /**
     * When true, the local database is checked before the service is contacted.
     */
    private final boolean mUseCache;
    private final OnCompleted mOnCompleted;
    private Result mResult = Result.FAILED;
    private LocalOffer mLocalOffer = null;

    public GmccCmdGetOffer(String offerId, String campaignId, boolean useCache, OnCompleted onCompleted) {
        mOfferId     = offerId;
        mCampaignId  = campaignId;
        mUseCache    = useCache;
        mOnCompleted = onCompleted;
    }

    //
    // GmccCmd implementation
    //

    @Override
    protected void execute() {
        // The steps run in order: cache read, a service fetch only on a cache miss, then a cache
        // write. The result is SUCCEEDED whenever an offer came from either source. A connector
        // exception leaves it FAILED, though an offer already read from the cache stays available
        // through getLocalOffer.
        try {

            // try using local database, i.e. avoid to perform a request towards the service
            if (mUseCache) {
                mLocalOffer = DbHelper.getInstance().getOffer(mOfferId);
            }

            // try to get it from service
            if (mLocalOffer == null) {

                GMCCConnector gmcc = GMCCConnector.getInstance();
                OfferResponse offerResponse = gmcc.getOfferDetails(mOfferId);

                if (offerResponse.isSuccessful()) {
                    mLocalOffer = EntityConvertor.convertOffer(offerResponse.getOffer(), mCampaignId);
                    // saveOffer keeps the first stored copy for an id, so an offer fetched with
                    // useCache false does not replace a row that is already stored.
                    DbHelper.getInstance().saveOffer(mLocalOffer);
                }
            }

            if (mLocalOffer != null) {
                mResult = Result.SUCCEEDED;
            }

        }catch(GMCCConnectorException e){
        }
    }

    @Override
    protected void completed() {
        if (mOnCompleted != null) {
            mOnCompleted.onGmccCmdGetOfferCompleted(GmccCmdGetOffer.this, mResult);
        }
    }

}
