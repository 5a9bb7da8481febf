package com.welrotec.gmcc.richclient.connector.log;

import java.io.Serializable;

/**
 * Serializable so an entry can travel in an Intent extra and be read back with
 * getSerializableExtra, as the logging service does.
 */
public class GMCCErrorLog implements Serializable {
    /**
     * Keep this value fixed, or entries serialized earlier will no longer deserialize into this
     * class.
     */
    private static final long serialVersionUID = -1522391375931417286L;
    // the error code
    private String errorCode;
    // the error message
    private String errorMessage;
    // the error date
    private String errorDate;
    /**
     * Init
     * @param errorCode
     * @param errorMessage
     * @param errorDate
     */

    public GMCCErrorLog(String errorCode, String errorMessage, String errorDate) {
        // The date is stored as the given text. No format is checked, and any argument may be
        // null.
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDate = errorDate;
    }
    /**
     * Get error code
     * @return error code
     */
    public String getErrorCode() {
        return errorCode;
    }
    /**
     * Set error code
     * @param errorCode
     */
    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }
    /**
     * Get error message
     * @return error message
     */
    public String getErrorMessage() {
        return errorMessage;
    }
    /**
     * Set error message
     * @param errorMessage
     */
    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
    /**
     * @return the errorDate
     */
    public String getErrorDate() {
        return errorDate;
    }
    /**
     * @param errorDate the errorDate to set
     */
    public void setErrorDate(String errorDate) {
        this.errorDate = errorDate;
    }

}
