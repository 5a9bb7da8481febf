/*
 * Posts a message with an attached link to the logged-in user's feed through an asynchronous Graph
 * POST and reports the result to a PublishCallback. publish registers this instance as the request
 * callback. onCompleted logs the new post id or the Graph error before notifying the callback.
 */
package br.com.galrodex.timwidget.timmusic.facebook;

import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Publicador de postagens. A classe é a callback ({@link GraphRequest.Callback}) da requisição,
 * notificada através do método <code>onCompleted(GraphResponse response)</code>, passando o objeto
 * {@link GraphResponse} como parâmetro do referido método.
 */
public class Publisher implements GraphRequest.Callback {

    private static final String TAG = Publisher.class.getSimpleName();

    /**
     * Held weakly and never cleared, so one Publisher can publish several times, and a collected
     * callback simply receives nothing.
     */
    private final WeakReference<PublishCallback> publishCallbackReference;

    public Publisher(PublishCallback callback) {
        publishCallbackReference = new WeakReference<>(callback);
    }

    /**
     * Efetua a publicação.
     * @param message A mensagem a ser postada.
     * @param url O link anexado à postagem.
     */
    public final void publish(String message, String url) {

        Bundle httpParams = new Bundle();
        // Example: publish("Hi", url) sends message=Hi and link=url as POST parameters to me/feed.
        httpParams.putString(HTTP_PARAMS.MESSAGE, message);
        httpParams.putString(HTTP_PARAMS.LINK, url);

        // The token is null when nobody is logged in.
        GraphRequest request = new GraphRequest(
                User.getToken(),
                FacebookAPI.GRAPH_PATHS.FEED,
                httpParams,
                HttpMethod.POST,
                this
        );

        request.executeAsync();

    }

    @Override
    public void onCompleted(GraphResponse response) {

        PublishCallback callback = publishCallbackReference.get();
        FacebookRequestError error = response.getError();

        // The response is dropped without a report when the callback is gone.
        if (callback != null) {

            if (error == null) {
                JSONObject jsonObject = response.getJSONObject();
                try {
                    // Success requires an id in the response; a body without one is reported as a
                    // failure through the catch.
                    String id = jsonObject.getString("id");
                    Log.i(
                            TAG,
                            String.format(
                                    "Postagem efetuada com sucesso na timeline do usuário; id da postagem: %s",
                                    id));
                    callback.onPublishSuccessful();
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    callback.onPublishFailed();
                }
            } else {
                // Graph errors are logged in the same format as FacebookAPI's page requests.
                FacebookAPI.logError(error);
                callback.onPublishFailed();
            }

        }

    }

    private interface HTTP_PARAMS {
        String MESSAGE = "message";
        String LINK = "link";
    }

    public interface PublishCallback {
        void onPublishSuccessful();
        void onPublishFailed();
    }

}
