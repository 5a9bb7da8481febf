/*
 * POSTs the restoration check and turns the reply into a single yes or no for the caller. One
 * response object serves as both the success and the error listener. The raw reply is logged
 * before JSON parsing. Any network error, or a reply without a readable restore-layout flag, is
 * reported as false.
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

final class RestorationRequest extends PostParamsJsonRequest {
    /**
     * Delegates so the same RestorationResponse instance can be passed twice to super, which a
     * constructor cannot do with a local created before its super call.
     */
    RestorationRequest(String url, LayoutAPI.RestorationCallback listener) {
        this(url, new RestorationResponse(listener));
    }

    private RestorationRequest(String url, RestorationResponse response) {
        super(Method.POST, url, response, response);
        // A 6-second timeout with zero retries, so a slow server yields one onErrorResponse rather
        // than repeated requests.
        setRetryPolicy(new DefaultRetryPolicy(6000, 0, 1.0f));
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        HTTPLogger.logResponse("POST", getUrl(), response.statusCode + "\n" + new String(response.data),
                response.headers, LayoutAPI.TAG);
        return super.parseNetworkResponse(response);
    }

    private static final class RestorationResponse implements Response.Listener<JSONObject>, Response.ErrorListener {
        /**
         * Held weakly: if the caller drops its callback, results are silently discarded.
         */
        private final WeakReference<LayoutAPI.RestorationCallback> callbackReference;

        RestorationResponse(LayoutAPI.RestorationCallback callback) {
            this.callbackReference = new WeakReference<>(callback);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            LayoutAPI.RestorationCallback callback = callbackReference.get();
            if (callback != null) {
                Log.e(LayoutAPI.TAG, "Erro na requisição de restauração\n" + error.getMessage());
                callback.onRestorationStatus(false);
            }
        }

        @Override
        public void onResponse(JSONObject response) {
            LayoutAPI.RestorationCallback callback = callbackReference.get();
            if (callback != null) {
                try {
                    // A missing restore-layout value, or one not readable as a boolean, throws and
                    // is treated as false.
                    boolean restore = response.getBoolean("restore-layout");
                    Log.i(LayoutAPI.TAG, "Ativar restauração? " + restore);
                    callback.onRestorationStatus(restore);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onRestorationStatus(false);
                }
            }
        }
    }
}
