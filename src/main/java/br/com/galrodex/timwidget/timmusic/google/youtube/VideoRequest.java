/*
 * Builds a Volley GET request for the newest item of a YouTube playlist and turns the JSON reply
 * into a Video for the caller. The query string comes from fixed parameters plus the API key. A
 * single VideoResponse object serves as both the success listener and the error listener, and it
 * holds the callback only weakly. Transport and parsing failures are logged and never reach the
 * callback.
 */
package br.com.galrodex.timwidget.timmusic.google.youtube;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

class VideoRequest extends JsonObjectRequest {

    /**
     * Appends the form-encoded parameters to the playlist URL in the order getQueryString adds
     * them, for example url?part=snippet&maxResults=1&playlistId=<id>&key=<key>.
     */
    VideoRequest(String playlistUrl, String apiKey, YouTubeAPI.VideoCallback callback) {
        this(playlistUrl + "?" +
                URLEncodedUtils.format(getQueryString(apiKey), "UTF-8"),
                new VideoResponse(callback));
    }

    private VideoRequest(String url, VideoResponse videoResponse) {
        super(Request.Method.GET, url, null, videoResponse, videoResponse);
    }

    private static ArrayList<NameValuePair> getQueryString(String apiKey) {
        ArrayList<NameValuePair> videoRequestParams = new ArrayList<>();
        videoRequestParams.add(new BasicNameValuePair("part", "snippet"));
        videoRequestParams.add(new BasicNameValuePair("maxResults", String.valueOf(YouTubeAPI.NUMBER_OF_RESULTS)));
        videoRequestParams.add(new BasicNameValuePair("playlistId", YouTubeAPI.PLAYLIST_ID));
        videoRequestParams.add(new BasicNameValuePair("key", apiKey));
        return videoRequestParams;
    }

    /**
     * When the server sent a body, this replaces the error with a new one whose message is that
     * body, decoded with the default charset. onErrorResponse then logs the API's explanation
     * instead of a bare status.
     */
    @Override
    protected final VolleyError parseNetworkError(VolleyError volleyError) {
        volleyError.printStackTrace();
        if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
            volleyError = new VolleyError(new String(volleyError.networkResponse.data));
        }
        return volleyError;
    }

    private static final class VideoResponse implements Response.Listener<JSONObject>, Response.ErrorListener {

        /**
         * Held weakly so a pending request does not keep the callback alive. If the callback has
         * been collected by the time the reply arrives, the result is dropped without any log.
         */
        private final WeakReference<YouTubeAPI.VideoCallback> callbackReference;

        private VideoResponse(YouTubeAPI.VideoCallback callback) {
            this.callbackReference = new WeakReference<>(callback);
        }

        @Override
        public void onErrorResponse(final VolleyError error) {
            error.printStackTrace();
            Log.e(YouTubeAPI.TAG, "Erro na requisição de informações do vídeo: " + error.getMessage());
        }

        @Override
        public void onResponse(final JSONObject response) {
            final YouTubeAPI.VideoCallback callback = this.callbackReference.get();
            if (callback != null) {
                try {
                    // Only the first element of items is used, which is the whole page when
                    // maxResults is 1. An empty or missing items array ends in the JSONException
                    // branch.
                    JSONObject videoJsonObject = response.getJSONArray("items").getJSONObject(0);
                    Video youTubeVideo = new Video(videoJsonObject);
                    Log.i(YouTubeAPI.TAG, "Vídeo " + youTubeVideo.getTitle());
                    callback.onYouTubeVideo(youTubeVideo);
                } catch (final JSONException e) {
                    e.printStackTrace();
                    Log.e(YouTubeAPI.TAG, "Erro no parseamento da resposta das informações do vídeo: " + e.getMessage());
                }
            }
        }
    }
}
