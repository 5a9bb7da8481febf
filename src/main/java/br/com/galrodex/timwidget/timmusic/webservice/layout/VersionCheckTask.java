/*
 * Sends a form-encoded POST to a layout web service on a background thread, parses the reply into
 * a VersionCheckJSONObject and reports its update value to a TaskCallback. doInBackground returns
 * the body only for status 200. Any other status or an I/O error cancels the task, so the
 * framework calls onCancelled, which reports onTaskCancelled, instead of onPostExecute.
 * onPostExecute keeps the parsed object in a field that getJsonObject exposes and reports a JSON
 * failure as a cancellation too. The open connection is held in a field so both end paths can
 * disconnect it.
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

final class VersionCheckTask extends AsyncTask<Map<String, String>, Void, String> {

    private interface MESSAGES {
        String CANCELLED_WARNING = "Task cancelada";
        String API_RESPONSE = "Resposta da API de layout: ";
        String API_ERROR = "Erro na API de layout: ";
    }

    private static final String TAG = VersionCheckTask.class.getSimpleName();
    /**
     * Used for both the connect and the read timeout, 10 000 ms each.
     */
    private static final int TIMEOUT = 10 * 1000;
    private final TaskCallback callback;
    /**
     * Set on the background thread and read on the UI thread by onCancelled or onPostExecute;
     * stays null if the URL cannot be built.
     */
    private HttpURLConnection connection;
    /**
     * Null until onPostExecute parses a reply successfully; a failed parse leaves it unchanged.
     */
    private VersionCheckJSONObject jsonObject;

    VersionCheckTask(TaskCallback callback) {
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
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);

            byte[] postParamsBytes = getParamsBytes(params[1]);

            // The declared length must match the bytes written next, so both come from the same
            // array.
            connection.setRequestProperty("Content-Length", String.valueOf(postParamsBytes.length));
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

                    // Cancelling makes the framework run onCancelled instead of onPostExecute, so
                    // the error body is only logged.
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
     * Builds key=value pairs joined by '&', each part URL-encoded as UTF-8, in the map's iteration
     * order; for example {q: "é", v: "2"} becomes q=%C3%A9&v=2, and an empty map yields zero
     * bytes.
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
            try {

                jsonObject = new VersionCheckJSONObject(responseString);
                // A JSON failure here goes to onTaskCancelled, so the callback gets either an
                // update value or a cancellation.
                callback.onTaskComplete(jsonObject.getUpdateValue());

            } catch (JSONException e) {
                e.printStackTrace();
                callback.onTaskCancelled();
            }
        } else {
            callback.onTaskCancelled();
        }

    }

    /**
     * Read after onTaskComplete; before a successful parse it returns null.
     */
    VersionCheckJSONObject getJsonObject() {
        return jsonObject;
    }
}
