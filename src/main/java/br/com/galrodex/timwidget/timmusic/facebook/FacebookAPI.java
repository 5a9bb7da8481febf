/*
 * Fetches a Facebook page's posts through an asynchronous Graph GET and hands them to a
 * PostsCallback as GraphJSONObject items. It also offers static helpers that request publish
 * permission, log Graph errors and describe the Facebook app. requestPagePosts stores the callback
 * weakly and registers this instance as the request callback. onCompleted then parses the data
 * array, reports success or error and drops the callback. Each instance tracks one callback at a
 * time, so a new request replaces the previous one.
 */
package br.com.galrodex.timwidget.timmusic.facebook;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

import br.com.galrodex.timwidget.timmusic.model.App;

import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * API para tratar demais requisições ao facebook. Métodos para postar na timeline são oferecidas
 * pela classe {@link Publisher}.
 */
public class FacebookAPI implements GraphRequest.Callback {

    public static final String GRAPH_URL = "https://graph.facebook.com";

    /**
     * Weak so a pending request does not keep the caller alive; if the caller is collected first,
     * the response is discarded.
     */
    private WeakReference<PostsCallback> postsCallbackReference;

    /**
     * Efetua a requisição das postagens da página passada como parâmetro.
     *
     * @param pageGraphPath Caminho da página no formato correto do facebook.
     * @param postsMaxNumber Número máximo de postagens a serem retornadas neste objeto
     *                       {@link GraphResponse}.
     * @param postsCallback Informa se houve erro ou não na requisição; em caso positvo,
     *                      devolve os itens no tipo {@link GraphJSONObject}.
     */
    public void requestPagePosts(@NonNull String pageGraphPath, int postsMaxNumber,
                                 @NonNull PostsCallback postsCallback) {

        postsCallbackReference = new WeakReference<>(postsCallback);

        Bundle params = new Bundle();
        // Example: postsMaxNumber 5 with the fields below sends limit=5 and fields=message,
        // picture, created_time.
        params.putInt(HTTP_PARAMS.LIMIT, postsMaxNumber);
        params.putString(HTTP_PARAMS.FIELDS,
                GraphJSONObject.MESSAGE_NAME + ", " +
                GraphJSONObject.PICTURE_NAME + ", " +
                GraphJSONObject.CREATED_TIME_NAME);

        // Uses the current access token, which is null when no one is logged in (see
        // User.getToken).
        GraphRequest request = new GraphRequest(
                User.getToken(),
                pageGraphPath,
                params,
                HttpMethod.GET,
                this);

        request.executeAsync();

    }

    @Override
    public void onCompleted(GraphResponse response) {

        PostsCallback callback = postsCallbackReference.get();
        FacebookRequestError error = response.getError();

        // Without a live callback, nothing is parsed or reported and the reference is left as is.
        if (callback != null) {

            if (error == null) {

                JSONObject jsonObject = response.getJSONObject();
                try {

                    // Each element of data is copied into a GraphJSONObject in order. A response
                    // without a data array reaches onPostsError through the catch.
                    JSONArray data = jsonObject.getJSONArray("data");
                    ArrayList<GraphJSONObject> posts = new ArrayList<>();
                    for(int i = 0; i < data.length(); i++) {
                        GraphJSONObject datum = new GraphJSONObject(data.getJSONObject(i));
                        posts.add(datum);
                    }

                    Log.i(getClass().getSimpleName(), "Requisição das postagens concluída com sucesso");
                    callback.onPostsSuccess(posts);

                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onPostsError();
                }

            } else {
                logError(error);
                callback.onPostsError();
            }

            // Cleared after reporting, so a stored callback is notified at most once.
            postsCallbackReference.clear();

        }


    }

    /**
     * Asks the user through LoginManager for the publish permission that User.hasPublishPermission
     * checks for.
     */
    public static void requestPublishPermission(Activity activity) {
        List<String> permissions = new ArrayList<>();
        permissions.add(PERMISSIONS.PUBLISH);
        LoginManager.getInstance().logInWithPublishPermissions(activity, permissions);
    }

    /**
     * Shared with Publisher, so both request types log failures in the same format.
     */
    static void logError(@NonNull FacebookRequestError error) {
        Log.w(FacebookAPI.class.getSimpleName(),
                "Erro no request do facebook - " +
                        "mensagem de erro: " + error.getErrorMessage() + "\n" +
                        "código: " + error.getErrorCode() + "\n" +
                        "exception: " + error.getException().getMessage());
    }

    /**
     * Retorna um objeto que representa o aplicativo do facebook.
     * @return O aplicativo do facebook.
     */
    @NonNull
    public static App getApp() {
        App app = new App("Facebook");
        app.setPackageName("com.facebook.katana");
        app.setUrl("https://play.google.com/store/apps/details?id=com.facebook.katana");
        return app;
    }

    public interface GRAPH_PATHS {
        String TIM_BRAZIL_PAGE = "fb://page/125056230917537";
        String USER_PROFILE = "fb://profile/";
        String FEED = "me/feed";
    }

    private interface HTTP_PARAMS {
        String FIELDS = "fields";
        String LIMIT = "limit";
    }

    /**
     * Package-private so User can check granted permissions against the same string.
     */
    interface PERMISSIONS {
        String PUBLISH = "publish_actions";
    }

    public interface PostsCallback {
        void onPostsSuccess(@NonNull List<GraphJSONObject> posts);
        void onPostsError();
    }
}
