/*
 * Stand-in for com.facebook.FacebookRequestError of the Facebook Android SDK 4: why a Graph request
 * failed, either the Graph "error" object (code and message) or the exception met on the way.
 */
package com.facebook;

public final class FacebookRequestError {

    private final int requestStatusCode;
    private final int errorCode;
    private final String errorMessage;
    private final FacebookException exception;

    FacebookRequestError(int requestStatusCode, int errorCode, String errorMessage) {
        this.requestStatusCode = requestStatusCode;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.exception = new FacebookException(errorMessage);
    }

    FacebookRequestError(Exception exception) {
        this.requestStatusCode = -1;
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

    @Override
    public String toString() {
        return "{HttpStatus: " + requestStatusCode + ", errorCode: " + errorCode + ", errorMessage: " + errorMessage + "}";
    }
}
