package com.welrotec.gmcc.richclient.connector.response;

import com.welrotec.gmcc.richclient.connector.GMCCError;
import com.welrotec.gmcc.richclient.connector.Offer;

/**
 * Response sent back when acting on an Offer
 *
 * It can be:
 * - A Success: The Offer object
 * - An Error: GmccError
 */
public class OfferResponse implements IResponse {

    private boolean successful;

    private Offer offer;

    private GMCCError gmccError;

    /**
     * Constructor dedicated to success
     *
     * @param offer The Offer object.
     */
    public OfferResponse(Offer offer) {
        // A null offer still counts as success, so callers check getOffer for null.
        successful = true;
        this.offer = offer;
    }

    /**
     * Constructor dedicated to error
     *
     * @param gmccError GmccError object.
     */
    public OfferResponse(GMCCError gmccError) {
        successful = false;
        this.gmccError = gmccError;
    }

    /**
     * Checks whether the command to retrieve an Offer was successful or not.
     *
     * @return true if it succeeded, false if it failed.
     */
    @Override
    public boolean isSuccessful() {return successful;}

    /**
     * Method called when an action is on error
     *
     * @return The error built by the Connector. It depends on the command's nature
     */
    @Override
    public GMCCError getGmccError() {
        // Null whenever the response was built from an Offer.
        return gmccError;
    }

    /**
     * Returns the Offer which have been retrieved.
     *
     * @return the Offer which have been retrieved.
     */
    public Offer getOffer() {
        // Null whenever the response was built from an error.
        return offer;
    }
}
