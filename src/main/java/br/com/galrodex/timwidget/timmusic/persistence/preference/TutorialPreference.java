/*
 * Remembers in its own preferences file whether the tutorial has been shown, defaulting to not
 * shown.
 */
package br.com.galrodex.timwidget.timmusic.persistence.preference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferência que indica se o tutorial já foi exibido
 */

public class TutorialPreference extends LocalPreference {

    private static final String PREF_NAME = "tim-menu-tutorial-flag";

    private static final String SHOWN_KEY = "shown";

    public TutorialPreference(Context context) {
        super(PREF_NAME, context);
    }

    public boolean hasShown() {
        return sharedPreferences.getBoolean(SHOWN_KEY, false);
    }

    public void setShown(boolean shown) {
        persist(SHOWN_KEY, shown);
    }

    @Override
    protected void persist(String key, Object value) {
        // Every key is written as a boolean, so the value must be a Boolean.
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, (boolean) value);
        editor.apply();
    }
}
