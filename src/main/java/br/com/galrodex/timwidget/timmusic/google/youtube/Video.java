/*
 * Wraps one YouTube JSON entry whose snippet holds resourceId.videoId, title and thumbnails as a
 * Parcelable video. The constructor copies the entry into a VideoJSONObject, takes the video id
 * and title from its snippet, and keeps the parsed object for later thumbnail URL lookups. The
 * thumbnail bitmap is not part of the JSON and is attached afterwards through setThumbnail.
 * Parceling writes id, title, bitmap and JSON text in that order, and VideoCreator rebuilds a
 * Video from them in the same order.
 */
package br.com.galrodex.timwidget.timmusic.google.youtube;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

public class Video implements Parcelable {

    public static final String WATCH_URL = "http://www.youtube.com/watch";
    public static final String APP_WATCH_PREFIX = "vnd.youtube://";

    public static final Creator<Video> CREATOR = new VideoCreator();

    private final String id;
    private final String title;
    /**
     * Not taken from the JSON; stays null until setThumbnail or an incoming parcel supplies one.
     */
    private Bitmap thumbnail;
    private VideoJSONObject jsonObject;

    /**
     * Re-parses the entry's text, so the stored object is a separate copy of musicEntry; a missing
     * snippet, resourceId, videoId or title throws JSONException.
     */
    Video(JSONObject musicEntry) throws JSONException {
        VideoJSONObject jsonObject = new VideoJSONObject(musicEntry.toString());
        this.id = jsonObject.getId();
        this.title = jsonObject.getTitle();
        this.jsonObject = jsonObject;
    }

    /**
     * The read order must match writeToParcel: id, title, thumbnail, then the JSON text.
     */
    private Video(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        // The thumbnail may be null when setThumbnail was never called, and writeParcelable and
        // readParcelable carry that null across.
        this.thumbnail = in.readParcelable(Bitmap.class.getClassLoader());
        try {
            this.jsonObject = new VideoJSONObject(in.readString());
        } catch (JSONException e) {
            // The text was written by writeToParcel from a parsed object.
            throw new IllegalStateException(e);
        }
    }

    @NonNull
    public String getId() {
        return id;
    }

    @NonNull
    public String getTitle() {
        return title;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }

    @NonNull
    public VideoJSONObject getJsonObject() {
        return jsonObject;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeParcelable(this.thumbnail, flags);
        // The JSON travels as text because the parcel has no JSONObject type, and the reading
        // constructor parses it again.
        dest.writeString(this.jsonObject.toString());
    }

    /**
     * JSONObject subclass with a private constructor, so only Video creates one; each accessor
     * walks down from the snippet object and throws JSONException when any level or key is absent.
     */
    public static final class VideoJSONObject extends JSONObject {

        private static final String SNIPPET_NAME = "snippet";
        private static final String URL_NAME = "url";

        private VideoJSONObject(String jsonString) throws JSONException {
            super(jsonString);
        }

        @NonNull
        private String getId() throws JSONException {
            return getJSONObject(SNIPPET_NAME)
                    .getJSONObject("resourceId")
                    .getString("videoId");
        }

        @NonNull
        private String getTitle() throws JSONException {
            return getJSONObject(SNIPPET_NAME).getString("title");
        }

        @NonNull
        public String getMediumThumbnail() throws JSONException {
            // Reads snippet.thumbnails.medium.url; getHighThumbnail below follows the same path
            // with high instead of medium.
            return getThumbnailJsonObject().getJSONObject("medium").getString(URL_NAME);
        }

        @NonNull
        public String getHighThumbnail() throws JSONException {
            return getThumbnailJsonObject().getJSONObject("high").getString(URL_NAME);
        }

        @NonNull
        private JSONObject getThumbnailJsonObject() throws JSONException {
            return getJSONObject(SNIPPET_NAME).getJSONObject("thumbnails");
        }
    }

    private static final class VideoCreator implements Creator<Video> {
        @Override
        public Video createFromParcel(Parcel in) {
            return new Video(in);
        }

        @Override
        public Video[] newArray(int size) {
            return new Video[size];
        }
    }
}
