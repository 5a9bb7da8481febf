package br.com.galrodex.timwidget.timmusic.persistence.preference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Base de uma preferência local: cada subclasse guarda seus valores num arquivo privado de
 * {@link SharedPreferences} com o nome que ela passa ao construtor, e acrescenta os getters e
 * setters tipados das suas chaves.
 */
public abstract class LocalPreference {

    /**
     * The private preference file of the subclass; subclasses read it directly and write it
     * through {@link #persist(String, Object)}.
     */
    protected SharedPreferences sharedPreferences;

    protected LocalPreference(String prefName, Context context) {
        sharedPreferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    /**
     * Stores one value under the key; each subclass knows the type of its keys.
     */
    protected abstract void persist(String key, Object value);

    /**
     * Removes every value of this preference file.
     */
    public void clear() {
        sharedPreferences.edit().clear().apply();
    }
}
