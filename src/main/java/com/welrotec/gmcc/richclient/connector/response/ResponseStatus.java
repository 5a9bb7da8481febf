/*
 * States a GMCCResponse can hold; both success states make isSuccessful return true.
 */
package com.welrotec.gmcc.richclient.connector.response;

public enum ResponseStatus {

    SUCCESS,

    SUCCESS_WITH_CONTENT,

    FAIL
}
