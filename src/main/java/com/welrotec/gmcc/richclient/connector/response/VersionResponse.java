/*
 * Wraps the result of a version request, holding a GMCCVersion on success or a GMCCError on
 * failure. The constructor used sets the success flag and leaves the other field null.
 */
package com.welrotec.gmcc.richclient.connector.response;

import com.welrotec.gmcc.richclient.connector.GMCCError;
import com.welrotec.gmcc.richclient.connector.GMCCVersion;

public class VersionResponse implements IResponse {

    private boolean successful;

    private GMCCError gmccError;

    private GMCCVersion version;

    public VersionResponse(GMCCError gmccError) {
        this.successful = false;
        this.gmccError = gmccError;
    }

    /**
     * Success is set even if version is null.
     */
    public VersionResponse(GMCCVersion version) {
        this.successful = true;
        this.version = version;
    }

    @Override
    public GMCCError getGmccError() {
        return gmccError;
    }

    public GMCCVersion getVersion() {
        return version;
    }

    @Override
    public boolean isSuccessful() {
        return successful;
    }
}
