/*
 * Checks for a newer dynamic layout each time the service is started with an intent. It passes the
 * stored layout version, app and device details and the IMEI extra to LayoutAPI, and registers
 * itself as the callback. All three callbacks stop the service, and a found update is first sent
 * on as a local broadcast. A private boolean preference decides whether the service stays sticky
 * while an unconfirmed layout update exists. Bound clients get the running instance through
 * LocalBinder.
 */
package br.com.galrodex.timwidget.timmusic.app.component.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import br.com.galrodex.timwidget.timmusic.TimMenu;
import br.com.galrodex.timwidget.timmusic.app.Actions;
import br.com.galrodex.timwidget.timmusic.hardware.Device;
import br.com.galrodex.timwidget.timmusic.os.Version;
import br.com.galrodex.timwidget.timmusic.persistence.preference.LayoutPreference;
import br.com.galrodex.timwidget.timmusic.persistence.preference.LocalPreference;
import br.com.galrodex.timwidget.timmusic.update.LayoutAPI;

public class LayoutService extends Service implements LayoutAPI.UpdateCallback {

    private static final String TAG = LayoutService.class.getSimpleName();

    private final IBinder binder = new LocalBinder();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY is the default, so a start with a null intent skips the check and keeps the
        // sticky mode.
        int startMode = START_STICKY;

        if (intent != null) {

            Log.i(TAG, "Servico de layout dinamico iniciado");

            LayoutPreference layoutPreference = LayoutPreference.getInstance(getApplicationContext());
            float layoutVersion = layoutPreference.getVersion();
            Log.d(TAG, "Versão atual do layout: " + layoutVersion);

            LayoutAPI layoutAPI = new LayoutAPI(layoutVersion, getApplicationContext());
            TimMenu application = (TimMenu) getApplication();
            layoutAPI.checkUpdate(
                    Version.NAME,
                    Device.getName(),
                    intent.getStringExtra(EXTRAS.IMEI),
                    application.getVersionCode(),
                    this
            );

            OneShotPreference oneShotPreference = new OneShotPreference(getApplicationContext());
            // The first start with an unconfirmed update for the current version sets the flag and
            // stays sticky (branch at 54). The next such start finds the flag set and returns
            // START_NOT_STICKY, so the system will not restart it.
            if (application.containsUnconfirmedLayoutUpdate(layoutVersion) && oneShotPreference.isSet()) {
                startMode = START_NOT_STICKY;
            } else if (application.containsUnconfirmedLayoutUpdate(layoutVersion)) {
                oneShotPreference.persist(OneShotPreference.PREF_NAME, true);
            } else {
                // With no unconfirmed update the flag is reset, so a later unconfirmed update gets
                // one sticky start again.
                oneShotPreference.clear();
            }

        }

        return startMode;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onUpdateError() {
        stopSelf();
    }

    @Override
    public void onUpToDate() {
        stopSelf();
    }

    @Override
    public void onUpdateFound(String updateUrl, float layoutVersion) {
        // Receivers registered for ACTION_UPDATE_FOUND read the URL and version through the EXTRAS
        // keys.
        LocalBroadcastManager broadcastManager =
                LocalBroadcastManager.getInstance(getApplicationContext());
        Intent intent = new Intent(Actions.ACTION_UPDATE_FOUND);
        intent.putExtra(EXTRAS.UPDATE_URL, updateUrl);
        intent.putExtra(EXTRAS.FOUND_LAYOUT_VERSION, layoutVersion);
        broadcastManager.sendBroadcast(intent);
        stopSelf();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "Servico de layout dinamico finalizado");
    }

    public class LocalBinder extends Binder {

        public LayoutService getService() {
            return LayoutService.this;
        }

    }

    /**
     * Holds one boolean stored under the key "one-shot", the same name as its preference file.
     */
    private static final class OneShotPreference extends LocalPreference
    {

        private static final String PREF_NAME = "one-shot";

        private OneShotPreference(Context context) {
            super(PREF_NAME, context);
        }

        private boolean isSet() {
            return sharedPreferences.getBoolean(PREF_NAME, false);
        }

        @Override
        protected void persist(String name, Object value) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(name, (Boolean) value);
            editor.apply();
        }

    }

    /**
     * These keys are shared by the start intent (IMEI) and the update broadcast (URL and version).
     */
    public interface EXTRAS {
        String UPDATE_URL = "update-url";
        String FOUND_LAYOUT_VERSION = "found-layout-version";
        String IMEI = "imei";
    }

}
