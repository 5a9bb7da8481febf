/*
 * Wraps the result of a keep-alive request. The constructor used sets the success flag, filling
 * keepAlive on success or gmccError on failure and leaving the other null.
 */
package com.welrotec.gmcc.richclient.connector.response;

import com.welrotec.gmcc.richclient.connector.GMCCError;
import com.welrotec.gmcc.richclient.connector.action.KeepAlive;

public class KeepAliveResponse implements IResponse {

    private boolean successful;

    private GMCCError gmccError;

    private KeepAlive keepAlive;

    public KeepAliveResponse(GMCCError gmccError) {
        this.successful = false;
        this.gmccError = gmccError;
    }

    /**
     * Success is set even when keepAlive is null, so callers still need to check getKeepAlive.
     */
    public KeepAliveResponse(KeepAlive keepAlive) {
        this.successful = true;
        this.keepAlive = keepAlive;
    }

    @Override
    public GMCCError getGmccError() {
        return gmccError;
    }

    public KeepAlive getKeepAlive() {
        return keepAlive;
    }

    @Override
    public boolean isSuccessful() {
        return successful;
    }
}
