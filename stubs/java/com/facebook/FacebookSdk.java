/*
 * Stand-in for com.facebook.FacebookSdk of the Facebook Android SDK 4 (no registry serves the SDK in
 * a usable form). It keeps the application context, loads the signed-in token and profile kept in the
 * preferences, and runs the Graph requests of the other stand-in classes off the main thread. Graph
 * requests go over HTTP to GRAPH_URL.
 */
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class FacebookSdk {

    /** The Graph address every request of the stand-in goes to. */
    public static final String GRAPH_URL = "https://graph.facebook.com";

    static final String PREFERENCES_NAME = "com.facebook.AccessTokenManager.SharedPreferences";

    private static volatile Context applicationContext;
    private static volatile boolean debugEnabled;

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "FacebookSdk");
            thread.setDaemon(true);
            return thread;
        }
    });

    private FacebookSdk() {}

    /**
     * Keeps the application context and makes the token and profile kept in the preferences the
     * current ones (no tracker is told: nothing changed for the user).
     */
    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
        AccessToken.loadCurrentAccessToken();
        Profile.loadCurrentProfile();
    }

    /** When enabled, each Graph request and its status are logged. */
    public static void setIsDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    static boolean isDebugEnabled() {
        return debugEnabled;
    }

    static Context getApplicationContext() {
        Context context = applicationContext;
        if (context == null) {
            throw new FacebookException("The SDK has not been initialized, make sure to call FacebookSdk.sdkInitialize() first.");
        }
        return context;
    }

    static SharedPreferences getPreferences() {
        return getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    static void executeInBackground(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }

    /** Runs at once on the main thread, or posts to it from any other thread. */
    static void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
