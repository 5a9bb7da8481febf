/*
 * Checked exception that GMCCLoggingService unwraps from its reflective delegate calls: it is
 * ignored when sending a log fails, and it becomes an IllegalStateException during delegate setup.
 */
package com.welrotec.gmcc.richclient.connector.log;

public class GMCCLoggingException extends Exception{
    private static final long serialVersionUID = -4840765351907633307L;

    /**
     * Init
     * @param detailMessage
     */
    public GMCCLoggingException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * Init
     * @param detailMessage
     * @param throwable
     */
    public GMCCLoggingException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

}
