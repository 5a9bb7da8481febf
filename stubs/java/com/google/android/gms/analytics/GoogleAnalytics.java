/*
 * Stand-in for com.google.android.gms.analytics.GoogleAnalytics of Google Play services Analytics v4
 * (no registry serves it). It makes trackers from a tracker configuration xml resource; the trackers
 * keep and log the hits they are sent instead of sending them anywhere.
 */
package com.google.android.gms.analytics;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class GoogleAnalytics {

    static final String TAG = "GAv4";

    private static GoogleAnalytics instance;

    private final Context context;

    private GoogleAnalytics(Context context) {
        this.context = context;
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Reads the tracker configuration resource: {@code <string name="ga_trackingId">},
     * {@code <bool name="...">} and {@code <integer name="...">} entries under {@code <resources>}.
     */
    public Tracker newTracker(int configResId) {
        Map<String, String> config = new HashMap<>();
        XmlResourceParser parser = context.getResources().getXml(configResId);
        try {
            String name = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    name = parser.getAttributeValue(null, "name");
                } else if (event == XmlPullParser.TEXT && name != null) {
                    config.put(name, parser.getText().trim());
                } else if (event == XmlPullParser.END_TAG) {
                    name = null;
                }
            }
        } catch (XmlPullParserException | IOException e) {
            Log.e(TAG, "Tracker configuration unreadable", e);
        } finally {
            parser.close();
        }
        Log.i(TAG, "New tracker " + config);
        return new Tracker(config.get("ga_trackingId"));
    }
}
