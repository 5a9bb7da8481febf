/*
 * Posts form-encoded parameters to a layout web service on a background thread and turns the JSON
 * reply into a yes/no answer for a TaskCallback. doInBackground builds the request from two maps
 * and keeps the open connection in a field. It cancels the task on any non-200 status or I/O
 * error, so the AsyncTask framework runs onCancelled, which reports onTaskCancelled, instead of
 * onPostExecute. On success onPostExecute reads the boolean "restore-layout" field and passes it
 * to onTaskComplete, passing false when the body cannot be read that way. Both end paths
 * disconnect the stored connection.
 */
package br.com.galrodex.timwidget.timmusic.webservice.layout;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import br.com.galrodex.timwidget.timmusic.os.Version;
import br.com.galrodex.timwidget.timmusic.util.log.HTTPLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

final class RestorationTask extends AsyncTask<Map<String, String>, Void, String> {

    private interface MESSAGES {
        String CANCELLED_WARNING = "Task cancelada";
        String API_RESPONSE = "Resposta da API de layout: ";
        String API_ERROR = "Erro na API de layout: ";
    }

    private static final String TAG = RestorationTask.class.getSimpleName();

    /**
     * Read timeout in milliseconds (5000); the connect timeout is set separately to 10 000 ms.
     */
    private static final int TIMEOUT = 5 * 1000;

    /**
     * Written on the background thread and read by onCancelled or onPostExecute on the UI thread,
     * so either end path can disconnect it; stays null if building the URL fails before
     * openConnection.
     */
    private HttpURLConnection connection;

    private final TaskCallback callback;

    RestorationTask(TaskCallback callback) {
        this.callback = callback;
    }

    @SuppressWarnings("unchecked")
    @Override
    @SafeVarargs
    protected final String doInBackground(Map<String, String>... params) {

        String responseString = null;

        try {

            URL serviceURL = new URL(params[0].get(LayoutAPI.HTTP_PARAMS.URL));

            Log.d(TAG, serviceURL.toString());

            connection = (HttpURLConnection) serviceURL.openConnection();
            connection.setConnectTimeout(10 * 1000);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);

            byte[] postParamsBytes = getParamsBytes(params[1]);

            connection.setRequestProperty("Content-Length", String.valueOf(postParamsBytes.length));
            // Content-Length is taken from the encoded byte count, so exactly these bytes must be
            // written as the body.
            connection.getOutputStream().write(postParamsBytes);

            int httpStatusCode = connection.getResponseCode();

            HTTPLogger.logHttpConnectionResponse("GET", connection.getURL().getPath(), httpStatusCode + " " + connection.getResponseMessage(), connection.getHeaderFields(), TAG);

            switch (httpStatusCode) {

                case HttpURLConnection.HTTP_OK: //200
                    responseString = IOUtils.toString(connection.getInputStream(), "UTF-8");
                    Log.d(TAG, MESSAGES.API_RESPONSE + responseString);
                    break;

                default:
                    // A status below 400 (such as 204 or a redirect not followed) has no error stream.
                    InputStream errorStream = connection.getErrorStream();
                    responseString = errorStream == null ? null : IOUtils.toString(errorStream, "UTF-8");
                    if (responseString != null) {
                        Log.e(TAG, MESSAGES.API_ERROR + responseString);
                    }
                    // Cancelling here makes the framework call onCancelled rather than
                    // onPostExecute, so the error body read above is only logged and never parsed.
                    this.cancel(true);
                    break;

            }

        } catch (IOException e) {
            e.printStackTrace();
            this.cancel(true);
        }

        return responseString;

    }

    /**
     * Joins entries as key=value pairs separated by '&', both parts URL-encoded as UTF-8, in the
     * map's iteration order; for example {a: "1 2", b: "x&y"} becomes a=1+2&b=x%26y, and an empty
     * map gives an empty body with Content-Length 0.
     */
    private byte[] getParamsBytes(Map<String, String> map) throws UnsupportedEncodingException {

        StringBuilder postParamsString = new StringBuilder();

        for (Map.Entry<String, String> entry : map.entrySet()) {
            // Adiciona ‘&’ antes das demais repostas
            if (postParamsString.length() > 0)
                postParamsString.append('&');
            postParamsString.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            postParamsString.append('=');
            postParamsString.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }

        Log.d(TAG, postParamsString.toString());

        return postParamsString.toString().getBytes("UTF-8");
    }

    @Override
    protected void onCancelled() {

        super.onCancelled();

        closeConnection();

        Log.w(TAG, MESSAGES.CANCELLED_WARNING);

        callback.onTaskCancelled();

    }

    private void closeConnection() {
        if (connection != null) {
            connection.disconnect();
        }
    }

    @Override
    protected void onPostExecute(String responseString) {

        super.onPostExecute(responseString);

        closeConnection();

        if (Version.isCompatibleWith(Build.VERSION_CODES.ICE_CREAM_SANDWICH) || responseString != null) {

            JSONObject jsonObject;

            try {

                jsonObject = new JSONObject(responseString);
                // A missing or non-boolean "restore-layout" field throws JSONException and is
                // reported below as false, not as a cancellation.
                callback.onTaskComplete(jsonObject.getBoolean("restore-layout"));

            } catch (JSONException e) {
                e.printStackTrace();
                callback.onTaskComplete(false);
            }

        } else {
            callback.onTaskCancelled();
        }

    }
}
