/*
 * Wraps one image download from the GMCC connector as a GmccCmd. execute fetches the image for the
 * given URL and records the outcome, and completed hands that outcome to the optional callback.
 * The result stays FAILED unless the response reports success, including when the connector
 * throws. Callers read the downloaded bitmap afterwards through getBitmap.
 */
package com.welrotec.gmcctemplate.controller;

import android.graphics.Bitmap;

import com.welrotec.gmcc.richclient.connector.GMCCConnector;
import com.welrotec.gmcc.richclient.connector.GMCCConnectorException;
import com.welrotec.gmcc.richclient.connector.response.ImageResponse;

/**
 * GMCC command to get an image
 */
public class GmccCmdGetImage extends GmccCmd {

    //
    // API
    //

    /**
     * Execution result
     */
    public enum Result {
        SUCCEEDED,
        FAILED
    }

    /**
     * Callback for command completion
     */
    public interface OnCompleted {
        void onGmccCmdGetImageCompleted(GmccCmdGetImage command, Result result);
    }

    @Override
    public String toString() {
        return super.toString();
    }

    //
    // Special getters
    //

    /**
     * Get the command response bitmap if successful, or null
     *
     * @return bitmap
     */
    public Bitmap getBitmap() {
        // Null when execute has not run or the connector threw, because mImageResponse is then
        // never assigned.
        return (mImageResponse != null) ? mImageResponse.getBitmap() : null;
    }

    //
    // PRIVATE
    //

    private final String mUrl;
    private final OnCompleted mOnCompleted;
    private ImageResponse mImageResponse = null;
    /**
     * Starts as FAILED so that any path that does not reach a successful response reports failure.
     */
    private Result mResult = Result.FAILED;

    public GmccCmdGetImage(String url, OnCompleted onCompleted) {
        mUrl = url;
        mOnCompleted = onCompleted;
    }

    //
    // GmccCmd implementation
    //

    @Override
    protected void execute() {

        final GMCCConnector gmcc = GMCCConnector.getInstance();
        try {
            // A null URL is sent as an empty string rather than passed through.
            mImageResponse = gmcc.getImage((mUrl != null) ? mUrl : "");
            if (mImageResponse.isSuccessful()) {
                mResult = Result.SUCCEEDED;
            }
        } catch (GMCCConnectorException e) {
        }
    }

    @Override
    protected void completed() {
        // The callback is optional; without one, the result is recorded but not delivered.
        if (mOnCompleted != null) {
            mOnCompleted.onGmccCmdGetImageCompleted(GmccCmdGetImage.this, mResult);
        }
    }

}
