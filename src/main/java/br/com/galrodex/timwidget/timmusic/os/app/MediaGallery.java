/*
 * Builds CursorLoaders for images on internal and external media storage and keeps the row counts
 * that callers store back, summing them as a gallery total. The two loader ids keep the two
 * queries apart in one LoaderManager.
 */
package br.com.galrodex.timwidget.timmusic.os.app;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;

public class MediaGallery {

    public static final int INTERNAL_LOADER_ID = 2;
    public static final int EXTERNAL_LOADER_ID = 3;

    private static final Uri INTERNAL_URI = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
    private static final Uri EXTERNAL_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

    private int internalImagesCount;
    private int externalImagesCount;
    private final Context context;

    public MediaGallery(Context context) {

        this.context = context;
    }

    public CursorLoader loadAllInternalImages() {

        return new CursorLoader(context, INTERNAL_URI, null, null, null, null);
    }

    public CursorLoader loadAllExternalImages() {

        return new CursorLoader(context, EXTERNAL_URI, null, null, null, null);
    }

    /**
     * Returns 0 until the setters are called; with 3 internal and 12 external images stored it
     * returns 15.
     */
    public int getAllImagesCount() {

        return internalImagesCount + externalImagesCount;
    }

    public void setInternalImagesCount(int internalImagesCount) {

        this.internalImagesCount = internalImagesCount;
    }

    public void setExternalImagesCount(int externalImagesCount) {

        this.externalImagesCount = externalImagesCount;
    }
}
