package br.com.galrodex.timwidget.timmusic.twitter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSONObject de um tweet da timeline devolvida pela API do Twitter ({@link TwitterAPI}).
 * {@link #toString()} devolve o JSON, que reconstrói o objeto pelo construtor.
 */
public class TweetJSONObject extends JSONObject {

    private static final String CREATED_AT_NAME = "created_at";
    private static final String TEXT_NAME = "text";
    private static final String USER_NAME = "user";
    private static final String PROFILE_IMAGE_URL_NAME = "profile_image_url";

    public TweetJSONObject(String json) throws JSONException {
        super(json);
    }

    /**
     * Each getter throws JSONException when the field is absent from the tweet.
     *
     * @return A data no formato do Twitter, ex.: "Wed Mar 09 14:03:12 +0000 2016".
     */
    public String getTimeStamp() throws JSONException {
        return getString(CREATED_AT_NAME);
    }

    public String getText() throws JSONException {
        return getString(TEXT_NAME);
    }

    /**
     * @return O endereço da foto de perfil de quem publicou o tweet.
     */
    public String getUserProfileImageUrl() throws JSONException {
        return getJSONObject(USER_NAME).getString(PROFILE_IMAGE_URL_NAME);
    }

}
