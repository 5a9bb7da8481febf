/*
 * Stand-in for com.facebook.GraphResponse of the Facebook Android SDK 4: the JSON object a Graph
 * request answered, or the error it met (an "error" object in the answer, an HTTP error status, an
 * unreadable answer or a failed connection).
 */
package com.facebook;

import android.support.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphResponse {

    @Nullable
    private final JSONObject jsonObject;
    @Nullable
    private final FacebookRequestError error;

    GraphResponse(@Nullable JSONObject jsonObject, @Nullable FacebookRequestError error) {
        this.jsonObject = jsonObject;
        this.error = error;
    }

    static GraphResponse fromBody(int status, String body) {
        JSONObject json;
        try {
            json = new JSONObject(body);
        } catch (JSONException e) {
            return new GraphResponse(null, new FacebookRequestError(-1, "Unreadable Graph answer: " + e.getMessage()));
        }
        JSONObject errorObject = json.optJSONObject("error");
        if (errorObject != null) {
            return new GraphResponse(null, new FacebookRequestError(errorObject.optInt("code", -1),
                    errorObject.optString("message")));
        }
        if (status >= 400) {
            return new GraphResponse(null, new FacebookRequestError(-1, "HTTP status " + status));
        }
        return new GraphResponse(json, null);
    }

    @Nullable
    public FacebookRequestError getError() {
        return error;
    }

    @Nullable
    public JSONObject getJSONObject() {
        return jsonObject;
    }
}
