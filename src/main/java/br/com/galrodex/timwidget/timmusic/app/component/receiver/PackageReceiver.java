/*
 * Receives package added, changed and removed broadcasts and reports them, as a PackageStatus, to
 * a listener for apps in a given list. onReceive takes the package name from the intent's package:
 * URI, finds the first app in the list with that name, and passes the action to receive, which
 * maps it to a status. The listener is held weakly, so events are dropped once it has been
 * collected. getFilter builds the IntentFilter to register this receiver with.
 */
package br.com.galrodex.timwidget.timmusic.app.component.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import br.com.galrodex.timwidget.timmusic.model.App;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class PackageReceiver extends BroadcastReceiver {

    public static final String TAG = PackageReceiver.class.getSimpleName();

    /**
     * Kept as given rather than copied; getApps exposes a read-only view of it.
     */
    private final List<App> apps;
    private final WeakReference<PackageListener> packageListenerReference;

    public PackageReceiver(List<App> apps, PackageListener packageListener) {
        this.apps = apps;
        this.packageListenerReference = new WeakReference<>(packageListener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        final Uri data = intent.getData();
        // For a package: URI the scheme-specific part is the package name, so
        // package:com.example.app gives com.example.app.
        final String packageName = data.getSchemeSpecificPart();

        Iterator<App> iterator = apps.iterator();
        App app;

        while (iterator.hasNext()) {
            app = iterator.next();

            // Apps with a null or different package name are skipped; only the first match is
            // handled, and then the loop stops.
            if (app.getPackageName() == null || !app.getPackageName().equals(packageName)) {
                continue;
            }

            Log.i(TAG, String.format(MESSAGES.BROADCAST_RECEIVED_INFO, packageName, action));

            receive(app, action, intent.getExtras(), context);
            break;
        }


    }

    private void receive(App app, final String action, Bundle extras, Context context) {
        PackageListener packageListener = packageListenerReference.get();

        // If the listener has been collected, the broadcast is ignored.
        if (packageListener != null) {

            if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
                packageListener.onPackageStatusChanged(app, PackageStatus.INSTALLED);

            } else if (action.equals(Intent.ACTION_PACKAGE_CHANGED)) {

                // A changed package is reported as installed or disabled, depending on whether it
                // is now enabled.
                if (app.isEnabled(context.getApplicationContext().getPackageManager())) {
                    packageListener.onPackageStatusChanged(app, PackageStatus.INSTALLED);
                    Log.d(TAG, String.format(MESSAGES.APP_ENABLED_DEBUG, app.getName(), app.getPackageName()));

                } else {
                    packageListener.onPackageStatusChanged(app, PackageStatus.DISABLED);
                    Log.d(TAG, String.format(MESSAGES.APP_DISABLED_DEBUG, app.getName(), app.getPackageName()));
                }

            } else if (action.equals(Intent.ACTION_PACKAGE_REMOVED) && extras.getBoolean(Intent.EXTRA_REPLACING)) {
                // A removal with EXTRA_REPLACING set is part of an update, so it is only logged
                // and the listener sees no uninstall.
                Log.i(TAG, String.format(MESSAGES.APP_UPDATE_DETECTED_INFO, app.getPackageName()));

            } else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
                packageListener.onPackageStatusChanged(app, PackageStatus.UNINSTALLED);

            } else {
                // Any other action throws; getFilter registers only the three actions handled
                // above.
                throw new IllegalStateException(String.format(MESSAGES.UNEXPECTED_ACTION_ERROR, action));
            }
        }
    }

    public List<App> getApps() {
        // The view still reflects later changes to the list passed to the constructor.
        return Collections.unmodifiableList(apps);
    }

    public static IntentFilter getFilter() {
        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: data URI, and a filter without this scheme would
        // match none of them.
        intentFilter.addDataScheme("package");

        return intentFilter;
    }

    private interface MESSAGES {
        String UNEXPECTED_ACTION_ERROR = "A ação recebida(%s) não equivale a nenhuma das ações especificadas no filtro";
        String APP_UPDATE_DETECTED_INFO = "Aplicativo %s está sendo atualizado";

        String APP_DISABLED_DEBUG = "Aplicativo %s(%s) desativado";
        String APP_ENABLED_DEBUG = "Aplicativo %s(%s) ativado";

        String BROADCAST_RECEIVED_INFO = "Broadcast recebido. pacote: %s - ação: %s";
    }

    public interface PackageListener {
        void onPackageStatusChanged(App app, PackageStatus packageStatus);
    }

    /**
     * Status passed to the listener for each handled broadcast.
     */
    public static enum PackageStatus {
        INSTALLED,
        UNINSTALLED,
        DISABLED
    }
}
