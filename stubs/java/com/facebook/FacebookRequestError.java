/*
 * Stand-in for com.facebook.FacebookRequestError of the Facebook Android SDK 4: why a Graph request
 * failed, either the Graph "error" object (code and message) or the exception met on the way.
 */
package com.facebook;

public final class FacebookRequestError {

    private final int errorCode;
    private final String errorMessage;
    private final FacebookException exception;

    FacebookRequestError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.exception = new FacebookException(errorMessage);
    }

    FacebookRequestError(Exception exception) {
        this.errorCode = -1;
        this.errorMessage = exception.getMessage();
        this.exception = exception instanceof FacebookException ? (FacebookException) exception
                : new FacebookException(exception);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public FacebookException getException() {
        return exception;
    }
}
