package com.welrotec.gmcc.richclient.connector.response;

import com.welrotec.gmcc.richclient.connector.GMCCError;
import com.welrotec.gmcc.richclient.connector.profile.Profile;

/**
 * Response sent back when acting on a Profile
 *
 * It can be:
 * - A Success: The Profile object
 * - An Error: GmccError
 */
public class ProfileResponse implements IResponse {

    private boolean successful;

    private Profile profile;

    private GMCCError gmccError;

    /**
     * Constructor dedicated to error
     *
     * @param gmccError GmccError object.
     */
    public ProfileResponse(GMCCError gmccError) {
        successful = false;
        this.gmccError = gmccError;
    }

    /**
     * Constructor dedicated to success
     *
     * @param profile The Profile object.
     */
    public ProfileResponse(Profile profile) {
        // A null profile still counts as success, so callers check getProfile for null.
        successful = true;
        this.profile = profile;
    }

    /**
     * Checks whether the command on the Profile was successful or not.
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
        // Null whenever the response was built from a Profile.
        return gmccError;
    }

    /**
     * Returns the Profile after an action is performed.
     *
     * @return the Profile object retrieved or updated.
     */
    public Profile getProfile() {
        // Null whenever the response was built from an error.
        return profile;
    }
}
