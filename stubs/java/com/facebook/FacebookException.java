/*
 * Stand-in for com.facebook.FacebookException of the Facebook Android SDK 4: the error the sign-in,
 * the token refresh and the Graph requests report.
 */
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }

    public FacebookException(Throwable throwable) {
        super(throwable);
    }
}
