/*
 * Stand-in for com.facebook.Profile of the Facebook Android SDK 4: the signed-in user (id, name and
 * page link, as the Graph "me" node gives them), kept in the preferences next to the AccessToken.
 */
package com.facebook;

import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unlike the SDK class, whose constructor also takes a first, middle and last name, this one keeps
 * only the id, name and link.
 */
public final class Profile {

    private static final String CACHE_KEY = "com.facebook.ProfileManager.CachedProfile";

    private static Profile currentProfile;

    private final String id;
    private final String name;
    @Nullable
    private final Uri linkUri;

    public Profile(String id, String name, @Nullable Uri linkUri) {
        this.id = id;
        this.name = name;
        this.linkUri = linkUri;
    }

    @Nullable
    public static synchronized Profile getCurrentProfile() {
        return currentProfile;
    }

    /**
     * Unlike the SDK, no ProfileTracker is told of the change here.
     */
    public static void setCurrentProfile(@Nullable Profile profile) {
        synchronized (Profile.class) {
            currentProfile = profile;
        }
        if (profile == null) {
            FacebookSdk.getPreferences().edit().remove(CACHE_KEY).apply();
        } else {
            JSONObject json = new JSONObject();
            try {
                json.put("id", profile.id);
                json.put("name", profile.name);
                json.put("link_uri", profile.linkUri != null ? profile.linkUri.toString() : null);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            FacebookSdk.getPreferences().edit().putString(CACHE_KEY, json.toString()).apply();
        }
    }

    static synchronized void loadCurrentProfile() {
        String cached = FacebookSdk.getPreferences().getString(CACHE_KEY, null);
        currentProfile = null;
        if (cached != null) {
            try {
                JSONObject json = new JSONObject(cached);
                currentProfile = new Profile(json.getString("id"), json.optString("name"),
                        json.isNull("link_uri") ? null : Uri.parse(json.getString("link_uri")));
            } catch (JSONException e) {
                Log.w(Profile.class.getSimpleName(), "Perfil guardado ilegível: " + e.getMessage());
            }
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Nullable
    public Uri getLinkUri() {
        return linkUri;
    }
}
