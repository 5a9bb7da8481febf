/*
 * Stand-in for com.facebook.GraphRequest of the Facebook Android SDK 4: one Graph API request, sent
 * over HTTP to FacebookSdk.GRAPH_URL off the main thread; the callback gets the GraphResponse on the
 * main thread. GET carries the parameters in the query, POST in a form-encoded body; the token goes
 * as access_token.
 */
package com.facebook;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;

/**
 * Unlike the SDK class, whose executeAsync hands back a GraphRequestAsyncTask and whose
 * executeAndWait is public, this executeAsync returns nothing to wait on or cancel, and
 * executeAndWait can be called only from inside the package.
 */
public class GraphRequest {

    private static final String TAG = GraphRequest.class.getSimpleName();
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 60000;

    @Nullable
    private final AccessToken accessToken;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod httpMethod;
    @Nullable
    private final Callback callback;

    public GraphRequest(@Nullable AccessToken accessToken, String graphPath, @Nullable Bundle parameters,
                        @Nullable HttpMethod httpMethod, @Nullable Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters != null ? parameters : new Bundle();
        this.httpMethod = httpMethod != null ? httpMethod : HttpMethod.GET;
        this.callback = callback;
    }

    public void executeAsync() {
        FacebookSdk.executeInBackground(new Runnable() {
            @Override
            public void run() {
                final GraphResponse response = executeAndWait();
                if (callback != null) {
                    FacebookSdk.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onCompleted(response);
                        }
                    });
                }
            }
        });
    }

    /** Sends the request on the calling thread, which must not be the main one. */
    GraphResponse executeAndWait() {
        HttpURLConnection connection = null;
        try {
            String query = encodeParameters();
            String path = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
            boolean hasBody = httpMethod == HttpMethod.POST;
            URL url = new URL(FacebookSdk.GRAPH_URL + "/" + path + (hasBody ? "" : "?" + query));

            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setRequestMethod(httpMethod.name());
            if (hasBody) {
                byte[] body = query.getBytes(UTF_8);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }

            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String text = in != null ? read(in) : "";
            if (FacebookSdk.isDebugEnabled()) {
                Log.d(TAG, httpMethod + " " + path + " -> " + status);
            }
            return GraphResponse.fromBody(status, text);

        } catch (IOException e) {
            return new GraphResponse(null, new FacebookRequestError(e));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private String encodeParameters() throws UnsupportedEncodingException {
        StringBuilder query = new StringBuilder();
        for (String key : parameters.keySet()) {
            Object value = parameters.get(key);
            if (value != null) {
                appendParameter(query, key, String.valueOf(value));
            }
        }
        if (accessToken != null) {
            appendParameter(query, "access_token", accessToken.getToken());
        }
        appendParameter(query, "format", "json");
        return query.toString();
    }

    private static void appendParameter(StringBuilder query, String key, String value) throws UnsupportedEncodingException {
        if (query.length() > 0) {
            query.append('&');
        }
        query.append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), UTF_8);
        } finally {
            in.close();
        }
    }

    public interface Callback {
        void onCompleted(GraphResponse response);
    }
}
