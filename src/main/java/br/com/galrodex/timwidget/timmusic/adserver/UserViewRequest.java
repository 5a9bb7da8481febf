/*
 * Volley GET that records one user view and reports success to an optional callback. Failures go
 * to a static error listener that only logs, so the callback hears of success and nothing else.
 * The response body is decoded only for the debug log. The callback is held weakly and dropped
 * after it fires, so a pending request does not keep its owner alive.
 */
package br.com.galrodex.timwidget.timmusic.adserver;

import android.support.annotation.Nullable;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.Map;

class UserViewRequest extends Request<Object> {

    private final UserViewResponse responseListener;

    UserViewRequest(String url, @Nullable MobAdServer.UserViewCallback callback) {
        // The error listener has no access to the callback, so a failed hit never reaches the
        // caller.
        super(Method.GET, url, new UserViewErrorListener());
        this.responseListener = new UserViewResponse(callback);
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        volleyError.printStackTrace();
        if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
            volleyError = new VolleyError(new String(volleyError.networkResponse.data));
        }
        return volleyError;
    }

    @Override
    protected Response<Object> parseNetworkResponse(NetworkResponse response) {
        try {
            Map<String, String> headers = response.headers;
            // Decodes with the charset named in the response headers, falling back to Volley's
            // default when none is given.
            String body = new String(response.data, HttpHeaderParser.parseCharset(headers));
            // Caching follows the response headers, as with any Volley request.
            return Response.success((Object) body, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(Object response) {
        responseListener.onResponse(response);
    }

    private static class UserViewErrorListener implements Response.ErrorListener {

        @Override
        public void onErrorResponse(VolleyError error) {
            error.printStackTrace();
            Log.w(MobAdServer.TAG, "Erro durante a requisição de view do usuário\n" + error.getMessage());
        }
    }

    private static final class UserViewResponse implements Response.Listener<Object> {

        /**
         * Stays null when no callback was given, and onResponse then only logs.
         */
        @Nullable
        private WeakReference<MobAdServer.UserViewCallback> callbackReference;

        private UserViewResponse(@Nullable MobAdServer.UserViewCallback callback) {
            if (callback != null) {
                this.callbackReference = new WeakReference<>(callback);
            }
        }

        @Override
        public void onResponse(Object response) {
            Log.d(MobAdServer.TAG, "View do usuário computada com sucesso \nbody: " + response);
            if (callbackReference != null) {
                MobAdServer.UserViewCallback callback = callbackReference.get();
                if (callback != null) {
                    callback.onViewHitSent();
                    // Clearing after the first call makes any later delivery log without notifying
                    // again.
                    callbackReference.clear();
                }
            }
        }

    }

}
