/*
 * Stores layout state in one shared preferences file behind one process-wide instance: a
 * JSON-ready flag, a restore flag, the installed and newest layout versions, and the newest
 * layout's URL. Each setter goes through persist, which picks the typed editor call from the key.
 * Each getter reads the same key, and its default means nothing was stored.
 */
package br.com.galrodex.timwidget.timmusic.persistence.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

/**
 * Persiste a versão atual <i>TIM menu widget</i> instalada e a última versão disponível
 * além da URL da layout compactada
 */
public final class LayoutPreference extends LocalPreference {

    private static final String PREF_NAME = "tim-menu-layout-version";

    private static final String JSON_KEY = "json-ready";
    private static final String NEW_VERSION_KEY = "new-layout-version";
    private static final String VERSION_KEY = "layout-version";
    private static final String URL_KEY = "url-key";
    private static final String RESTORE_KEY = "restore";

    private static LayoutPreference instance;

    /**
     * Creates the single instance on first use. It is synchronized so two threads cannot build two
     * instances, and only the first caller's Context is used.
     */
    public static synchronized LayoutPreference getInstance(Context context) {
        if (instance == null) {
            instance = new LayoutPreference(context);
        }
        return instance;
    }

    private LayoutPreference(Context context) {
        super(PREF_NAME, context);
    }

    public void setJsonReady(boolean ready) {
        persist(JSON_KEY, ready);
    }

    public boolean isJsonReady() {
        return sharedPreferences.getBoolean(JSON_KEY, false);
    }

    public void setVersion(float number) {
        persist(VERSION_KEY, number);
    }

    public float getVersion() {
        // -1 means no installed version has been stored yet.
        return sharedPreferences.getFloat(VERSION_KEY, -1f);
    }

    public void setRestore(boolean restore) {
        persist(RESTORE_KEY, restore);
    }

    public boolean isRestoration() {
        return sharedPreferences.getBoolean(RESTORE_KEY, false);
    }

    public float getNewLayoutVersion() {
        return sharedPreferences.getFloat(NEW_VERSION_KEY, -1f);
    }

    public void setNewVersion(float number) {
        persist(NEW_VERSION_KEY, number);
    }

    @NonNull
    public String getNewVersionUrl() {
        // An empty string means no URL was stored, which keeps the result non-null.
        return sharedPreferences.getString(URL_KEY, "");
    }

    public void setNewVersionUrl(String url) {
        persist(URL_KEY, url);
    }

    @Override
    protected void persist(String key, Object value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // The key decides the stored type, so the value must match it: a Boolean for the JSON and
        // restore keys, a Float for both version keys. A mismatch throws ClassCastException, and a
        // key not listed writes nothing.
        switch (key) {
            case JSON_KEY:
            case RESTORE_KEY:
                editor.putBoolean(key, (boolean) value);
                break;
            case NEW_VERSION_KEY:
            case VERSION_KEY:
                editor.putFloat(key, (float) value);
                break;
            case URL_KEY:
                editor.putString(key, value.toString());
                break;
        }

        // apply updates the in-memory values at once and writes them to disk asynchronously.
        editor.apply();
    }
}
