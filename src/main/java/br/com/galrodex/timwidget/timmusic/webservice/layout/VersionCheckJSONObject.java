/*
 * Wraps a parsed JSON reply and reads three fixed keys from it. Each getter throws JSONException
 * when its key is absent.
 */
package br.com.galrodex.timwidget.timmusic.webservice.layout;

import org.json.JSONException;
import org.json.JSONObject;

final class VersionCheckJSONObject extends JSONObject {

    private static final String UPDATE_KEY = "update";
    private static final String URL_KEY = "url";
    private static final String VERSION_KEY = "version";

    VersionCheckJSONObject(String json) throws JSONException {
        super(json);
    }

    boolean getUpdateValue() throws JSONException {
        // The check is true only for an actual JSON boolean true: a string "true" does not equal
        // Boolean.TRUE, so it gives false.
        return this.get(UPDATE_KEY).equals(true);
    }

    String getUrlValue() throws JSONException {
        return this.get(URL_KEY).toString();
    }

    String getVersionValue() throws JSONException {
        return this.get(VERSION_KEY).toString();
    }

}
