/*
 * Sends the layout update check as a Volley POST and turns the JSON reply into one of three
 * callback calls: an update was found (with its URL and version), the layout is up to date, or an
 * error. UpdateResponse serves as both the success and the error listener. It holds the callback
 * only through a weak reference, so a pending request does not keep the callback alive, and once
 * the callback is collected the result is dropped. Each raw response is logged before the parent
 * class parses it.
 */
package br.com.galrodex.timwidget.timmusic.update;

import android.util.Log;

import br.com.galrodex.timwidget.timmusic.network.PostParamsJsonRequest;
import br.com.galrodex.timwidget.timmusic.util.log.HTTPLogger;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

final class UpdateRequest extends PostParamsJsonRequest {
    UpdateRequest(String url, LayoutAPI.UpdateCallback listener) {
        this(url, new UpdateResponse(listener));
    }

    private UpdateRequest(String url, UpdateResponse response) {
        super(Method.POST, url, response, response);
        // With a backoff multiplier of 1.0, Volley's DefaultRetryPolicy doubles the timeout on
        // each retry: the first attempt waits 8000 ms, and up to two retries wait 16000 ms and
        // then 32000 ms.
        setRetryPolicy(new DefaultRetryPolicy(8000, 2, 1.0f));
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        // The body is decoded with the platform default charset only for the log; the parent class
        // still parses the NetworkResponse it is given.
        HTTPLogger.logResponse("POST", getUrl(), response.statusCode + "\n" + new String(response.data),
                response.headers, LayoutAPI.TAG);
        return super.parseNetworkResponse(response);
    }

    private static final class UpdateResponse implements Response.Listener<JSONObject>, Response.ErrorListener {
        private final WeakReference<LayoutAPI.UpdateCallback> callbackReference;

        UpdateResponse(LayoutAPI.UpdateCallback callback) {
            this.callbackReference = new WeakReference<>(callback);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // When the callback has already been collected, the error is neither logged nor passed
            // on.
            LayoutAPI.UpdateCallback callback = callbackReference.get();
            if (callback != null) {
                Log.e(LayoutAPI.TAG, "Erro na requisição de atualização\n" + error.getMessage());
                callback.onUpdateError();
            }
        }

        @Override
        public void onResponse(JSONObject response) {
            LayoutAPI.UpdateCallback callback = callbackReference.get();
            if (callback != null) {
                try {
                    // The reply is parsed again from its text into VersionCheckJSONObject; any
                    // JSONException from these reads lands in the catch below and ends in
                    // onUpdateError.
                    VersionCheckJSONObject versionCheckJsonObject = new VersionCheckJSONObject(response.toString());
                    boolean update = versionCheckJsonObject.getUpdateValue();
                    if (update) {
                        Log.i(LayoutAPI.TAG, "Atualização encontrda");
                        // "url" and "version" are read only when an update is reported. If either
                        // is missing, or the version is not a number, that also ends in onUpdateError.
                        callback.onUpdateFound(versionCheckJsonObject.getUrlValue(), Float.parseFloat(versionCheckJsonObject.getVersionValue()));
                    } else {
                        callback.onUpToDate();
                        Log.i(LayoutAPI.TAG, "Layout atualizado");
                    }
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                    Log.e(LayoutAPI.TAG, "Erro no parseamento da resposta\n" + e.getMessage());
                    callback.onUpdateError();
                }
            }
        }
    }
}
