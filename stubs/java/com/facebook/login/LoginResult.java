/*
 * Stand-in for com.facebook.login.LoginResult of the Facebook Android SDK 4: the token a sign-in made
 * current.
 */
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {

    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
