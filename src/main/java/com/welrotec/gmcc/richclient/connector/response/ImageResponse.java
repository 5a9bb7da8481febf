/*
 * Wraps the result of loading an Android Bitmap. The constructor used sets the success flag and
 * fills only the matching field, bitmap on success or gmccError on failure, leaving the other
 * null.
 */
package com.welrotec.gmcc.richclient.connector.response;

import android.graphics.Bitmap;

import com.welrotec.gmcc.richclient.connector.GMCCError;

public class ImageResponse implements IResponse {

    private boolean successful;

    private GMCCError gmccError;

    private Bitmap bitmap;

    public ImageResponse(Bitmap bitmap) {
        this.successful = true;
        this.bitmap = bitmap;
    }

    public ImageResponse(GMCCError gmccError) {
        this.successful = false;
        this.gmccError = gmccError;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public GMCCError getGmccError() {
        return gmccError;
    }

    @Override
    public boolean isSuccessful() {
        return successful;
    }
}
