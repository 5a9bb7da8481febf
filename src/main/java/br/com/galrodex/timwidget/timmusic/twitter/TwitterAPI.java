package br.com.galrodex.timwidget.timmusic.twitter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import br.com.galrodex.timwidget.timmusic.R;
import br.com.galrodex.timwidget.timmusic.network.HTTPRequestManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * API para buscar os tweets da timeline da TIM ({@code R.string.twitter_timeline_url}), devolvidos
 * no tipo {@link TweetJSONObject}.
 */
public class TwitterAPI implements Response.Listener<JSONArray>, Response.ErrorListener {

    private static final String TAG = TwitterAPI.class.getSimpleName();

    private final Context appContext;

    /**
     * Allow one request at a time per instance. Each call replaces this reference, and each
     * completion clears it.
     */
    private WeakReference<TweetsCallback> tweetsCallbackReference;

    public TwitterAPI(Context appContext) {
        this.appContext = appContext;
    }

    /**
     * Efetua a requisição dos tweets. A resposta chega na thread principal.
     *
     * @param tweetsCallback Informa se houve erro ou não na requisição; em caso positivo, devolve os
     *                       tweets na ordem da timeline.
     */
    public void requestTweets(@NonNull TweetsCallback tweetsCallback) {

        tweetsCallbackReference = new WeakReference<>(tweetsCallback);

        JsonArrayRequest request = new JsonArrayRequest(
                appContext.getString(R.string.twitter_timeline_url), this, this);

        HTTPRequestManager.getInstance(appContext).execute(request);

    }

    @Override
    public void onResponse(JSONArray timeline) {

        // If the callback has been collected, the response is dropped without logging.
        TweetsCallback callback = tweetsCallbackReference.get();

        if (callback != null) {

            try {

                // A bad element throws JSONException, and only onTweetsError is called, never a
                // partial list.
                List<TweetJSONObject> tweets = new ArrayList<>();
                for (int i = 0; i < timeline.length(); i++) {
                    tweets.add(new TweetJSONObject(timeline.getJSONObject(i).toString()));
                }

                Log.i(TAG, "Requisição dos tweets concluída com sucesso");
                callback.onTweets(tweets);

            } catch (JSONException e) {
                e.printStackTrace();
                callback.onTweetsError();
            }

            tweetsCallbackReference.clear();

        }

    }

    @Override
    public void onErrorResponse(VolleyError error) {

        TweetsCallback callback = tweetsCallbackReference.get();

        if (callback != null) {
            Log.w(TAG, "Erro na requisição dos tweets: " + error);
            callback.onTweetsError();
            tweetsCallbackReference.clear();
        }

    }

    public interface TweetsCallback {
        void onTweets(@NonNull List<TweetJSONObject> tweets);
        void onTweetsError();
    }
}
