/*
 * Stand-in for com.facebook.login.LoginManager of the Facebook Android SDK 4. Its sign-in is a plain
 * one (no Facebook screen): it makes a new token with the asked permissions, asks the Graph "me" node
 * with it over HTTP, and makes that user's profile and the token current. The result goes, as an
 * activity result under LOGIN_REQUEST_CODE, to the CallbackManager the sign-in was started for.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.internal.CallbackManagerImpl;

import org.json.JSONObject;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public class LoginManager {

    /** Request code of the sign-in results routed through a CallbackManager. */
    private static final int LOGIN_REQUEST_CODE = 0xface;
    private static final String EXTRA_ERROR = "com.facebook.login.LoginManager.error";

    private static final SecureRandom RANDOM = new SecureRandom();
    private static LoginManager instance;

    LoginManager() {}

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * Signs in again with the permissions of the current token plus the asked ones; the screens
     * learn of it through their AccessTokenTrackers.
     */
    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(permissions, null);
    }

    /**
     * The new token holds the permissions of the current token, if any, and the asked ones. When
     * the Graph "me" request fails, the current token and profile stay as they were.
     */
    public void logIn(Collection<String> permissions, @Nullable final CallbackManager callbackManager) {
        final Set<String> granted = new LinkedHashSet<>();
        AccessToken current = AccessToken.getCurrentAccessToken();
        if (current != null) {
            granted.addAll(current.getPermissions());
        }
        granted.addAll(permissions);
        final String token = new BigInteger(160, RANDOM).toString(32);

        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,link");
        new GraphRequest(new AccessToken(token, granted), "me", parameters, HttpMethod.GET,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        FacebookRequestError error = response.getError();
                        JSONObject user = response.getJSONObject();
                        Intent result = new Intent();
                        if (error != null || user == null || user.optString("id").isEmpty()) {
                            result.putExtra(EXTRA_ERROR, error != null ? error.getErrorMessage()
                                    : "Graph \"me\" answered without an id");
                        } else {
                            String link = user.optString("link");
                            Profile.setCurrentProfile(new Profile(user.optString("id"), user.optString("name"),
                                    link.isEmpty() ? null : Uri.parse(link)));
                            AccessToken.setCurrentAccessToken(new AccessToken(token, granted));
                        }
                        if (callbackManager != null) {
                            callbackManager.onActivityResult(LOGIN_REQUEST_CODE, Activity.RESULT_OK, result);
                        }
                    }
                }).executeAsync();
    }

    public void logOut() {
        Profile.setCurrentProfile(null);
        AccessToken.setCurrentAccessToken(null);
    }

    /**
     * The callback gets onSuccess with the current token, onError with the sign-in's error, or
     * onCancel for a cancelled result.
     */
    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(LOGIN_REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                if (resultCode != Activity.RESULT_OK) {
                    callback.onCancel();
                } else if (data != null && data.hasExtra(EXTRA_ERROR)) {
                    callback.onError(new FacebookException(data.getStringExtra(EXTRA_ERROR)));
                } else {
                    callback.onSuccess(new LoginResult(AccessToken.getCurrentAccessToken()));
                }
                return true;
            }
        });
    }
}
