package com.welrotec.gmcc.richclient.connector.response;

import com.welrotec.gmcc.richclient.connector.GMCCError;

/**
 * Response sent back when sending which Offers where viewed.
 *
 * It can be:
 * - A Success
 * - An Error: GmccError
 */
public class SendViewedOffersResponse implements IResponse {

    private boolean successful;

    private GMCCError gmccError;

    /**
     * Contructor dedicated to success
     *
     * @param success The status of the command.
     */
    public SendViewedOffersResponse(boolean success) {
        // Passing false gives a failure with a null error, so callers must not assume getGmccError
        // is set when isSuccessful is false.
        successful = success;
    }

    /**
     * Constructor dedicated to error
     *
     * @param gmccError GmccError object.
     */
    public SendViewedOffersResponse(GMCCError gmccError) {
        successful = false;
        this.gmccError = gmccError;
    }

    /**
     * Checks whether the command to send which Offers where viewed was successful or not.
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
        // Always null when built from the boolean constructor.
        return gmccError;
    }
}
