/*
 * Starts an asynchronous fetch of a playlist's newest video. It reads the endpoint URL and the API
 * key from string resources and queues the request through the shared HTTPRequestManager. The
 * Video reaches the caller only through VideoCallback, and only on success. getApp describes the
 * YouTube app by its package name and store page.
 */
package br.com.galrodex.timwidget.timmusic.google.youtube;

import android.content.Context;
import android.support.annotation.NonNull;

import br.com.galrodex.timwidget.timmusic.R;
import br.com.galrodex.timwidget.timmusic.model.App;
import br.com.galrodex.timwidget.timmusic.network.HTTPRequestManager;

/**
 * Obtém o vídeo mais recente da playlist configurada no YouTube.
 */
public class YouTubeAPI {

    public static final String TAG = YouTubeAPI.class.getSimpleName();

    static final String PLAYLIST_ID = "UU7U9_MmwRfr3KuJsK3ANblg";
    static final int NUMBER_OF_RESULTS = 1;

    public interface VideoCallback {
        void onYouTubeVideo(@NonNull Video video);
    }

    public void requestVideoInfo(VideoCallback callback, Context context) {
        String url = context.getString(R.string.url_youtube);
        String apiKey = context.getString(R.string.sha1key_googleapi_release);
        VideoRequest videoRequest = new VideoRequest(url, apiKey, callback);
        HTTPRequestManager.getInstance(context).execute(videoRequest);
    }

    @NonNull
    public static App getApp() {
        // Builds a new App on every call, so callers may change it freely.
        App app = new App("YouTube");
        app.setPackageName("com.google.android.youtube");
        app.setUrl("https://play.google.com/store/apps/details?id=com.google.android.youtube");
        return app;
    }
}
