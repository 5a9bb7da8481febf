/*
 * Stand-in for com.facebook.AccessTokenTracker of the Facebook Android SDK 4: from its construction
 * until stopTracking, it is told of every change of the current AccessToken, on the main thread.
 */
package com.facebook;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AccessTokenTracker {

    private static final List<AccessTokenTracker> TRACKERS = new CopyOnWriteArrayList<>();

    private volatile boolean tracking;

    public AccessTokenTracker() {
        TRACKERS.add(this);
        tracking = true;
    }

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken,
                                                        AccessToken currentAccessToken);

    public boolean isTracking() {
        return tracking;
    }

    public void stopTracking() {
        tracking = false;
        TRACKERS.remove(this);
    }

    static void notifyChange(final AccessToken oldAccessToken, final AccessToken currentAccessToken) {
        FacebookSdk.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (AccessTokenTracker tracker : TRACKERS) {
                    if (tracker.tracking) {
                        tracker.onCurrentAccessTokenChanged(oldAccessToken, currentAccessToken);
                    }
                }
            }
        });
    }
}
