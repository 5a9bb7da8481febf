/*
 * Stand-in for com.facebook.login.widget.ProfilePictureView of the Facebook Android SDK 4: shows the
 * Graph picture of a profile id, downloaded over HTTP from FacebookSdk.GRAPH_URL/{id}/picture off the
 * main thread, or the default picture while there is no id or no picture.
 */
package com.facebook.login.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.facebook.FacebookSdk;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Shows the Graph picture of a profile id: setProfileId downloads it on a new thread at the view's
 * laid-out size, or type=normal before layout, and posts it to the main thread, which shows it
 * only if that id is still current.
 */
public class ProfilePictureView extends FrameLayout {

    private static final String TAG = ProfilePictureView.class.getSimpleName();

    private final ImageView imageView;
    @Nullable
    private String profileId;
    @Nullable
    private Bitmap defaultProfilePicture;

    public ProfilePictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Shown while no profile id is set, or when its picture can't be had. */
    public void setDefaultProfilePicture(@Nullable Bitmap bitmap) {
        defaultProfilePicture = bitmap;
        if (profileId == null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    public void setProfileId(@Nullable String profileId) {
        this.profileId = profileId;
        if (profileId == null) {
            // With no default bitmap set this shows nothing, unlike the SDK, which falls back to
            // its blank silhouette image.
            imageView.setImageBitmap(defaultProfilePicture);
            return;
        }

        final String requestedId = profileId;
        final String size = getWidth() > 0 && getHeight() > 0
                ? "width=" + getWidth() + "&height=" + getHeight() : "type=normal";
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap picture = download(requestedId, size);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // An id set in the meantime wins.
                        if (requestedId.equals(ProfilePictureView.this.profileId)) {
                            imageView.setImageBitmap(picture != null ? picture : defaultProfilePicture);
                        }
                    }
                });
            }
        }, TAG).start();
    }

    @Nullable
    private static Bitmap download(String profileId, String size) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(FacebookSdk.GRAPH_URL + "/" + URLEncoder.encode(profileId, "UTF-8") + "/picture?" + size);
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.w(TAG, "Foto do perfil " + profileId + ": HTTP " + connection.getResponseCode());
                return null;
            }
            InputStream in = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Log.w(TAG, "Foto do perfil " + profileId + ": " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
