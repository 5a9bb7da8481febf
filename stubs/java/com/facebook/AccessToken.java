/*
 * Stand-in for com.facebook.AccessToken of the Facebook Android SDK 4. The current token is kept in
 * the preferences (loaded by FacebookSdk.sdkInitialize), every change is told to the running
 * AccessTokenTrackers, and a refresh asks the Graph "me" node with the token over HTTP, which also
 * renews the current Profile.
 */
package com.facebook;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class AccessToken {

    private static final String TAG = AccessToken.class.getSimpleName();
    private static final String CACHE_KEY = "com.facebook.AccessTokenManager.CachedAccessToken";

    private static AccessToken currentAccessToken;

    private final String token;
    private final Set<String> permissions;

    public AccessToken(String token, Collection<String> permissions) {
        this.token = token;
        this.permissions = Collections.unmodifiableSet(new LinkedHashSet<>(permissions));
    }

    public String getToken() {
        return token;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    @Nullable
    public static synchronized AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    /**
     * Makes the token current (null signs out), keeps it in the preferences and tells the
     * trackers, on the main thread.
     */
    public static void setCurrentAccessToken(@Nullable AccessToken accessToken) {
        AccessToken oldAccessToken;
        synchronized (AccessToken.class) {
            oldAccessToken = currentAccessToken;
            currentAccessToken = accessToken;
        }
        if (accessToken == null) {
            FacebookSdk.getPreferences().edit().remove(CACHE_KEY).apply();
        } else {
            FacebookSdk.getPreferences().edit().putString(CACHE_KEY, accessToken.toJson().toString()).apply();
        }
        AccessTokenTracker.notifyChange(oldAccessToken, accessToken);
    }

    static synchronized void loadCurrentAccessToken() {
        String cached = FacebookSdk.getPreferences().getString(CACHE_KEY, null);
        currentAccessToken = null;
        if (cached != null) {
            try {
                currentAccessToken = fromJson(new JSONObject(cached));
            } catch (JSONException e) {
                Log.w(TAG, "Token guardado ilegível: " + e.getMessage());
            }
        }
    }

    public static void refreshCurrentAccessTokenAsync() {
        refreshCurrentAccessTokenAsync(null);
    }

    /**
     * Asks the Graph "me" node with the current token. On success the profile is renewed, the
     * trackers are told of the token again and the callback gets it; on an error, or with no
     * current token, the callback gets the failure. Callbacks run on the main thread.
     */
    public static void refreshCurrentAccessTokenAsync(@Nullable final AccessTokenRefreshCallback callback) {
        final AccessToken accessToken = getCurrentAccessToken();
        if (accessToken == null) {
            if (callback != null) {
                callback.OnTokenRefreshFailed(new FacebookException("No current access token to refresh"));
            }
            return;
        }

        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,link");
        new GraphRequest(accessToken, "me", parameters, HttpMethod.GET, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                FacebookRequestError error = response.getError();
                JSONObject user = response.getJSONObject();
                if (error != null || user == null || user.optString("id").isEmpty()) {
                    if (callback != null) {
                        callback.OnTokenRefreshFailed(error != null ? error.getException()
                                : new FacebookException("Graph \"me\" answered without an id"));
                    }
                    return;
                }

                // A sign-out or another sign-in while the request ran wins over this refresh.
                if (getCurrentAccessToken() != accessToken) {
                    if (callback != null) {
                        callback.OnTokenRefreshFailed(new FacebookException("The current access token changed during the refresh"));
                    }
                    return;
                }

                String link = user.optString("link");
                Profile.setCurrentProfile(new Profile(user.optString("id"), user.optString("name"),
                        link.isEmpty() ? null : Uri.parse(link)));
                setCurrentAccessToken(accessToken);
                if (callback != null) {
                    callback.OnTokenRefreshed(accessToken);
                }
            }
        }).executeAsync();
    }

    private JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("token", token);
            json.put("permissions", new JSONArray(permissions));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    private static AccessToken fromJson(JSONObject json) throws JSONException {
        JSONArray array = json.getJSONArray("permissions");
        Set<String> permissions = new LinkedHashSet<>();
        for (int i = 0; i < array.length(); i++) {
            permissions.add(array.getString(i));
        }
        return new AccessToken(json.getString("token"), permissions);
    }

    public interface AccessTokenRefreshCallback {

        void OnTokenRefreshed(AccessToken accessToken);

        void OnTokenRefreshFailed(FacebookException exception);
    }
}
