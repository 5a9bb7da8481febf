/*
 * Opens the Play Store listing of a package, either through a market URI that the store app
 * handles or through a web-page URI that a browser handles. Both paths build a VIEW intent in
 * start and launch it from the stored context.
 */
package br.com.galrodex.timwidget.timmusic.google;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** Google Play Store */
public class PlayStore {

    private static final String APP_URI_PREFIX = "market://details?id=";
    private static final String WEB_PAGE_URI_PREFIX = "http://play.google.com/store/apps/details?id=";

    private Context context;

    public PlayStore(Context context) {
        this.context = context;
    }

    /** @param packageName package name of the app */
    public void startOnAppScreenAsApp(String packageName) {
        Uri appUri = Uri.parse(APP_URI_PREFIX + packageName);
        start(appUri);
    }

    /** @param packageName package name of the app */
    public void startOnAppScreenAsWebPage(String packageName) {
        Uri appUri = Uri.parse(WEB_PAGE_URI_PREFIX + packageName);
        start(appUri);
    }

    private void start(Uri appUri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, appUri);
        // NEW_TASK lets the launch work from a context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

}
