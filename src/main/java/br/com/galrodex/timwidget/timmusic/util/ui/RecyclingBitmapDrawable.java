package br.com.galrodex.timwidget.timmusic.util.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

/**
 * {@link BitmapDrawable} que recicla o seu {@link Bitmap} quando nenhum cache o guarda mais. Each
 * setIsCached(true) counts one cache holding the drawable and each setIsCached(false) releases one;
 * once the count falls back to zero the bitmap is recycled, so it must no longer be drawn.
 */
public class RecyclingBitmapDrawable extends BitmapDrawable {

    private static final String TAG = RecyclingBitmapDrawable.class.getSimpleName();

    private int cacheRefCount = 0;

    private boolean hasBeenCached;

    public RecyclingBitmapDrawable(Resources resources, Bitmap bitmap) {
        super(resources, bitmap);
    }

    public void setIsCached(boolean isCached) {
        synchronized (this) {
            if (isCached) {
                cacheRefCount++;
                hasBeenCached = true;
            } else {
                cacheRefCount--;
            }
        }
        checkState();
    }

    private synchronized void checkState() {
        // Only a drawable that was cached once is recycled, so a new one is not recycled before it
        // enters a cache.
        if (cacheRefCount <= 0 && hasBeenCached && hasValidBitmap()) {
            Log.d(TAG, "Bitmap reciclado");
            getBitmap().recycle();
        }
    }

    private synchronized boolean hasValidBitmap() {
        Bitmap bitmap = getBitmap();
        return bitmap != null && !bitmap.isRecycled();
    }
}
