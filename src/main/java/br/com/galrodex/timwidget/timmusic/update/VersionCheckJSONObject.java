/*
 * A JSONObject over the update-check reply, with accessors for its update, url and version keys;
 * each accessor throws JSONException when its key is absent.
 */
package br.com.galrodex.timwidget.timmusic.update;

import org.json.JSONException;
import org.json.JSONObject;

final class VersionCheckJSONObject extends JSONObject {
    private static final String UPDATE_KEY = "update";
    private static final String URL_KEY = "url";
    private static final String VERSION_KEY = "version";

    VersionCheckJSONObject(String json) throws JSONException {super(json);}

    boolean getUpdateValue() throws JSONException {
        // Only a JSON boolean true counts; the string "true" compares unequal and gives false.
        return get(UPDATE_KEY).equals(true);
    }

    String getUrlValue() throws JSONException {
        return get(URL_KEY).toString();
    }

    String getVersionValue() throws JSONException {
        return get(VERSION_KEY).toString();
    }
}
