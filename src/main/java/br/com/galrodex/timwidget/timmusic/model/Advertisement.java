package br.com.galrodex.timwidget.timmusic.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

/**
 * One banner of the ad server: the view (the zone name of sources.csv, e.g. "aplicativos_carrossel_1")
 * it was requested for, its click-through link, image, title and the view-tracking pixel.
 * Parcelable, so the private constructor and writeToParcel must keep the same field order. The
 * natural order is by view name, so the numbered zones of one view come in their order.
 */
public class Advertisement implements Parcelable, Comparable<Advertisement> {

    public static final Creator<Advertisement> CREATOR = new Creator<Advertisement>() {
        @Override
        public Advertisement createFromParcel(Parcel in) {
            return new Advertisement(in);
        }

        @Override
        public Advertisement[] newArray(int size) {
            return new Advertisement[size];
        }
    };

    private final String view;

    private String url, imageUrl, title, userViewUrl;

    public Advertisement(String view) {
        this.view = view;
    }

    /**
     * Must read in exactly the order writeToParcel writes: view, url, imageUrl, title, userViewUrl.
     */
    private Advertisement(Parcel in) {
        view = in.readString();
        url = in.readString();
        imageUrl = in.readString();
        title = in.readString();
        userViewUrl = in.readString();
    }

    public String getView() {
        return view;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUserViewUrl() {
        return userViewUrl;
    }

    public void setUserViewUrl(String userViewUrl) {
        this.userViewUrl = userViewUrl;
    }

    @Override
    public int compareTo(@NonNull Advertisement another) {
        return String.valueOf(view).compareTo(String.valueOf(another.view));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is the read order of Advertisement(Parcel); change both together.
        dest.writeString(view);
        dest.writeString(url);
        dest.writeString(imageUrl);
        dest.writeString(title);
        dest.writeString(userViewUrl);
    }

}
