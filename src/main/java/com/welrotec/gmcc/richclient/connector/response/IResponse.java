/*
 * Common contract of the response types: a success flag and, on failure, the GMCCError.
 */
package com.welrotec.gmcc.richclient.connector.response;

import com.welrotec.gmcc.richclient.connector.GMCCError;

public interface IResponse {

    boolean isSuccessful();

    GMCCError getGmccError();
}
