/*
 * Wraps one post from a Graph response with getters for the three fields that FacebookAPI asks
 * for.
 */
package br.com.galrodex.timwidget.timmusic.facebook;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSONObject construído pela classe FacebookAPI todas as vezes que houver uma requisição ao
 * "Facebook Graph".
 */
public class GraphJSONObject extends JSONObject {

    static final String MESSAGE_NAME = "message";
    static final String CREATED_TIME_NAME = "created_time";
    static final String PICTURE_NAME = "picture";

    /**
     * Serializes the source and reparses it, so the wrapper holds its own parsed data.
     */
    GraphJSONObject(JSONObject object) throws JSONException {
        super(object.toString());
    }

    /**
     * Each getter throws JSONException when its field is absent.
     */
    public String getTimeStamp() throws JSONException {
        return getString(CREATED_TIME_NAME);
    }

    public String getMessage() throws JSONException {
        return getString(MESSAGE_NAME);
    }

    public String getPictureUrl() throws JSONException {
        return getString(PICTURE_NAME);
    }

}
