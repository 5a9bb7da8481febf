/*
 * Stand-in for com.google.android.gms.analytics.Tracker of Google Play services Analytics v4 (no
 * registry serves it). It sends nothing: each hit gets the tracking id and the current screen name,
 * is logged and is kept in a list that getSentHits returns.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private final String trackingId;

    private String screenName;

    private final List<Map<String, String>> sentHits = new ArrayList<>();

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    /**
     * The screen name is added to every later hit, until it is set again.
     */
    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        if (trackingId != null) {
            hit.put("&tid", trackingId);
        }
        if (screenName != null) {
            hit.put("&cd", screenName);
        }
        synchronized (sentHits) {
            sentHits.add(Collections.unmodifiableMap(hit));
        }
        Log.i(GoogleAnalytics.TAG, "Hit " + hit);
    }

    /**
     * The hits sent so far, oldest first.
     */
    public List<Map<String, String>> getSentHits() {
        synchronized (sentHits) {
            return new ArrayList<>(sentHits);
        }
    }
}
