/*
 * Stand-in for com.facebook.FacebookCallback of the Facebook Android SDK 4: receives the result of a
 * sign-in started by the LoginButton.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
