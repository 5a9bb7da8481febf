package com.welrotec.smsnotification;

/**
 * An exception indicating a situation occurred during SMS push processing
 */
public class SmsPushException extends Exception {

    /**
     * Package-private constructors: only this package can raise it.
     */
    SmsPushException(String s) {
        super(s);
    }

    SmsPushException(String s, Exception e) {
        super(s, e);
    }
}
