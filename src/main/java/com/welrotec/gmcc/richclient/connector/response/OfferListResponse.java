package com.welrotec.gmcc.richclient.connector.response;

import com.welrotec.gmcc.richclient.connector.GMCCError;
import com.welrotec.gmcc.richclient.connector.Offer;

import java.util.ArrayList;
import java.util.List;

/**
 * Response sent back when listing Offers.
 *
 * It can be:
 * - A Success: the list of Offer
 * - An Error: GmccError
 */
public class OfferListResponse implements IResponse {

    private boolean successful;

    /**
     * A raw list, returned unchecked as List<Offer>. It stays null after the error constructor.
     */
    private ArrayList offerList;

    private GMCCError gmccError;

    /**
     * Constructor dedicated to error
     *
     * @param gmccError GmccError object.
     */
    public OfferListResponse(GMCCError gmccError) {
        successful = false;
        this.gmccError = gmccError;
    }

    /**
     * Constructor dedicated to success
     *
     * @param offerList List of Offer.
     */
    public OfferListResponse(List<Offer> offerList) {
        successful = true;
        // Copied, so later changes to the caller's list are not seen here. A null list throws
        // NullPointerException.
        this.offerList = new ArrayList(offerList);
    }

    /**
     * Checks whether the list of offers was retrieved successfull or not.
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
        return gmccError;
    }

    /**
     * Returns the list of Offer which have been retrieved.
     *
     * @return the list of Offer which have been retrieved.
     */
    public List<Offer> getOfferList() {
        // Returns the internal copy, which callers can modify. Null when the response is an error.
        return offerList;
    }
}
