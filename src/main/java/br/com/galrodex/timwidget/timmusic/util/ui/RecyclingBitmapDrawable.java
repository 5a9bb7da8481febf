package br.com.galrodex.timwidget.timmusic.util.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

/**
 * {@link BitmapDrawable} que recicla o seu {@link Bitmap} quando o cache que o guarda o libera
 * (setIsCached(false)); depois disso ele não deve mais ser desenhado.
 */
public class RecyclingBitmapDrawable extends BitmapDrawable {

    private static final String TAG = RecyclingBitmapDrawable.class.getSimpleName();

    public RecyclingBitmapDrawable(Resources resources, Bitmap bitmap) {
        super(resources, bitmap);
    }

    public synchronized void setIsCached(boolean isCached) {
        Bitmap bitmap = getBitmap();
        if (!isCached && bitmap != null && !bitmap.isRecycled()) {
            Log.d(TAG, "Bitmap reciclado");
            bitmap.recycle();
        }
    }
}
