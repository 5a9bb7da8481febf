/*
 * Starts another installed app by its package name. The analytics event, with prefix "apps_", is
 * sent only once a launch intent has been found and started.
 */
package br.com.galrodex.timwidget.timmusic.ui.event;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import br.com.galrodex.timwidget.timmusic.google.analytics.GAManager;
import br.com.galrodex.timwidget.timmusic.model.App;

public class StartAppOnClickEvent implements View.OnClickListener {

    private final App app;
    private final String analyticsAction;

    public StartAppOnClickEvent(App app, String analyticsAction) {
        this.app = app;
        this.analyticsAction = analyticsAction;
    }

    @Override
    public final void onClick(View view) {
        // The application context is used for both the launch and the analytics lookup.
        Context context = view.getContext().getApplicationContext();
        performAction(context);
    }

    public final void performAction(Context context){
        Intent intentToStartAnotherApp = context.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // No launch intent when the app is not installed or has no launcher screen.
        if (intentToStartAnotherApp == null) {
            return;
        }
        context.startActivity(intentToStartAnotherApp);

        // This line runs only after startActivity returns without throwing, so failed launches are
        // not counted.
        GAManager gaManager = GAManager.getInstance(context.getApplicationContext());
        gaManager.sendEvent(analyticsAction, "apps_", app.getName());
    }
}
