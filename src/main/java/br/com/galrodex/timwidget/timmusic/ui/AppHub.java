package br.com.galrodex.timwidget.timmusic.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;

import br.com.galrodex.timwidget.timmusic.app.component.activity.AppActivity;
import br.com.galrodex.timwidget.timmusic.google.PlayStore;
import br.com.galrodex.timwidget.timmusic.model.App;
import br.com.galrodex.timwidget.timmusic.ui.event.ActionViewOnClickEvent;

/**
 * Ponto único para abrir um aplicativo da lista: iniciá-lo, abrir sua página na Google Play, abrir
 * seu link no navegador ou exibir a tela do aplicativo ({@link AppActivity}). O envio de eventos ao
 * Google Analytics fica com os chamadores.
 */
public final class AppHub {

    private static final String TAG = AppHub.class.getSimpleName();

    private final Context context;

    public AppHub(Context context) {
        this.context = context;
    }

    /**
     * Starts the app through its launcher intent. An app that has none, or that this app may not
     * see, opens its Google Play page instead.
     */
    public void launch(App app) {
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (launchIntent != null) {
            context.startActivity(launchIntent);
        } else {
            Log.w(TAG, "Sem tela inicial para " + app.getPackageName() + "; abrindo a Google Play");
            launchGooglePlayStore(app);
        }
    }

    /**
     * Tries the store app first and falls back to the store web page when no activity can handle
     * it.
     */
    public void launchGooglePlayStore(App app) {
        PlayStore store = new PlayStore(context);
        try {
            store.startOnAppScreenAsApp(app.getPackageName());
        } catch (ActivityNotFoundException e) {
            store.startOnAppScreenAsWebPage(app.getPackageName());
        }
    }

    public void launchWebBrowser(App app) {
        new ActionViewOnClickEvent().performAction(app.getUrl(), context);
    }

    /**
     * @param action Ação da intent, como {@code "tim-torcedor-list"}; {@code null} para o modo de um
     *               único aplicativo.
     * @param extras Extras copiados para a intent, como a lista {@code "applications-tim-torcedor"};
     *               pode ser {@code null}.
     */
    public void displayAppScreen(App app, @Nullable String action, @Nullable Bundle extras) {
        Intent appIntent = new Intent(context, AppActivity.class);
        appIntent.putExtra(AppActivity.EXTRAS.APP, app);
        if (action != null) {
            appIntent.setAction(action);
        }
        if (extras != null) {
            appIntent.putExtras(extras);
        }
        context.startActivity(appIntent);
    }
}
