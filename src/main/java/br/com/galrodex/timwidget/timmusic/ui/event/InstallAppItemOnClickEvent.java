/*
 * Opens the Play Store page of one fixed App and then logs the tap. It tries the store's in-app
 * screen first. If no activity can handle that, it falls back to the web page. The analytics event
 * is sent in the finally block, so it is sent after either path, and also when the fallback
 * throws.
 */
package br.com.galrodex.timwidget.timmusic.ui.event;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.view.View;

import br.com.galrodex.timwidget.timmusic.google.PlayStore;
import br.com.galrodex.timwidget.timmusic.google.analytics.GAManager;
import br.com.galrodex.timwidget.timmusic.model.App;

public class InstallAppItemOnClickEvent implements View.OnClickListener {

    private final PlayStore store;
    private final App app;
    private final String analyticsAction;

    public InstallAppItemOnClickEvent(PlayStore store, App app, String analyticsAction){
        this.store = store;
        this.app = app;
        this.analyticsAction = analyticsAction;
    }

    @Override
    public final void onClick(View view) {
        performAction(view.getContext());
    }
    
    /**
     * analyticsAction must be non-null, because a switch on a null String throws
     * NullPointerException.
     */
    public final void performAction(Context context){
        try{
            this.store.startOnAppScreenAsApp(this.app.getPackageName());
        }catch(ActivityNotFoundException e){
            this.store.startOnAppScreenAsWebPage(this.app.getPackageName());
        }finally {
            String categoryPrefix = null;
            // Maps the action to its category prefix, for example "icone_aplicativo" gives
            // "apps_". Any other action leaves the prefix null, and the event is still sent.
            switch (analyticsAction){
                case "banner":
                    categoryPrefix = "banner_";
                    break;
                case "icone_aplicativo":
                    categoryPrefix = "apps_";
                    break;
                case "banner_integracao":
                    categoryPrefix = "banner_integracao_";
                    break;
            }
            Context applicationContext = context.getApplicationContext();
            GAManager gaManager = GAManager.getInstance(applicationContext);
            gaManager.sendEvent(analyticsAction, categoryPrefix, app.getName());
        }
    }
}
