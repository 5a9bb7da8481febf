/*
 * Reports the outcome of a request that carries no payload, holding either success or a failure
 * with its GMCCError.
 */
package com.welrotec.gmcc.richclient.connector.response;

import com.welrotec.gmcc.richclient.connector.GMCCError;

public class GMCCResponse implements IResponse {

    private GMCCError gmccError;

    private ResponseStatus status;

    public GMCCResponse() {
        this.status = ResponseStatus.SUCCESS;
    }

    public GMCCResponse(GMCCError gmccError) {
        this.status = ResponseStatus.FAIL;
        this.gmccError = gmccError;
    }

    @Override
    public GMCCError getGmccError() {
        return gmccError;
    }

    @Override
    public boolean isSuccessful() {
        // Both SUCCESS and SUCCESS_WITH_CONTENT count as success. Only the constructors set
        // status, so a new instance is either SUCCESS or FAIL.
        if (status.equals(ResponseStatus.SUCCESS) || status.equals(ResponseStatus.SUCCESS_WITH_CONTENT)) {
            return true;
        } else {
            return false;
        }
    }

    public ResponseStatus isSuccessfull() {
        return status;
    }
}
