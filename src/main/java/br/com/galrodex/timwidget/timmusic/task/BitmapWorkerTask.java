/*
 * Decodes a drawable resource off the UI thread at the target view's size and shows it in that
 * view. Each load first marks the view with an AsyncDrawable that holds the task, so a later load
 * on the same view can find that task and either keep it or cancel it. When decoding ends, the
 * bitmap is shown only if the view still points to this task, which stops an older load from
 * overwriting a newer one.
 */
package br.com.galrodex.timwidget.timmusic.task;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.ImageView;

import br.com.galrodex.timwidget.timmusic.util.ui.ImageUtils;

import java.lang.ref.WeakReference;

/**
 * Carregamento (e redimensionamento se necessário) assíncrono de bitmaps.
 * Adaptação de
 * <a href="http://developer.android.com/training/displaying-bitmaps/process-bitmap.html">
 * Developers guide: processing a bitmap off the UI thread
 * </a>
 */

public final class BitmapWorkerTask extends AsyncTask<Integer, Void, Bitmap> {

    /**
     * Weak references keep an unfinished task from holding the view or its resources alive.
     */
    private final WeakReference<ImageView> imageViewReference;
    private final WeakReference<Resources> res;

    private static final String TAG = BitmapWorkerTask.class.getSimpleName();

    /**
     * Set only in doInBackground, so it stays 0 until the background work starts.
     */
    private int imageResId;
    /**
     * Width and height are read on the UI thread in onPreExecute and used as the decode target.
     */
    private int imageWidth;
    private int imageHeight;

    private boolean reuseBitmap;

    /**
     * @param imageView O objeto {@code ImageView} encapsulado em uma referência weak.
     *                  Conforme {@code BitmapDrawable#getBitmap}, a permanência da classe
     *                  {@link BitmapWorkerTask} atrelada indiretamente ao recurso gráfico
     *                  pode causar vazamento de memória.
     * @see <a href="http://developer.android.com/reference/android/graphics/drawable/BitmapDrawable.html#getBitmap()">
     * API Reference BitmapDrawable</a>
     */
    private BitmapWorkerTask(ImageView imageView) {
        imageViewReference = new WeakReference<>(imageView);
        res = new WeakReference<>(imageViewReference.get().getContext().getResources());
    }

    /**
     * Carrega o recurso {@code imageResId} no {@code imageView}.
     *
     * @param reuseBitmap {@code true} reutiliza o Bitmap
     */
    public static void loadBitmap(final ImageView imageView, final @DrawableRes int imageResId, final boolean reuseBitmap) {

        // Returns false only when the view already has a task for this same resource, so the same
        // load is not repeated.
        if (cancelPotentialWork(imageResId, imageView)) {
            // AsyncTask must be executed from the UI thread, and posting to the view runs the
            // setup there.
            imageView.post(new Runnable() {
                @Override
                public void run() {
                    final BitmapWorkerTask instance = new BitmapWorkerTask(imageView);
                    instance.setReuseBitmap(reuseBitmap);
                    final AsyncDrawable asyncDrawable =
                            new AsyncDrawable(imageView.getContext().getResources(), null, instance);
                    // The placeholder must be set before execute so getInstanceFromImageView can
                    // find this task from the view.
                    imageView.setImageDrawable(asyncDrawable);
                    instance.execute(imageResId);
                    Log.d(TAG, MESSAGES.RESOURCE_IMAGE);
                }
            });
        }
    }

    private static boolean cancelPotentialWork(int data, ImageView imageView) {
        final BitmapWorkerTask bitmapWorkerTask = getInstanceFromImageView(imageView);
        boolean cancelNeeded = true;
        if (bitmapWorkerTask != null) {
            final int bitmapData = bitmapWorkerTask.imageResId;
            // Example: a running task for resource A whose imageResId is still 0 is cancelled even
            // when A is requested again, because the 0 test comes first.
            if (bitmapData == 0 || bitmapData != data) {
                bitmapWorkerTask.cancel(true);
            } else {
                cancelNeeded = false;
            }
        }
        return cancelNeeded;
    }

    @Nullable
    private static BitmapWorkerTask getInstanceFromImageView(ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            // Any other drawable, such as a finished bitmap, yields null, so a new load is always
            // started.
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getBitmapWorkerTask();
            }
        }
        return null;
    }

    void setReuseBitmap(boolean reuseBitmap) {
        this.reuseBitmap = reuseBitmap;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        imageWidth = imageViewReference.get().getWidth();
        imageHeight = imageViewReference.get().getHeight();
    }

    @Override
    protected Bitmap doInBackground(Integer... params) {
        imageResId = params[0];
        return ImageUtils.decodeSampledBitmapFromResource(res.get(), imageResId, imageWidth, imageHeight, reuseBitmap);
    }

    @Override
    protected void onPostExecute(@Nullable Bitmap bitmap) {
        // A cancelled task's result is dropped and never shown.
        if (isCancelled()) {
            bitmap = null;
        }

        if (bitmap != null) {

            final ImageView imageView = imageViewReference.get();

            final BitmapWorkerTask bitmapWorkerTask = getInstanceFromImageView(imageView);

            // If another load has since replaced the view's drawable, this task no longer matches
            // and its bitmap is discarded.
            if (this.equals(bitmapWorkerTask) && imageView != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }

    private static final class AsyncDrawable extends BitmapDrawable {

        /**
         * Weak so the drawable does not keep a finished or cancelled task alive.
         */
        private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

        private AsyncDrawable(
                Resources res, Bitmap placeholderBitmap, BitmapWorkerTask bitmapWorkerTask) {
            super(res, placeholderBitmap);
            bitmapWorkerTaskReference = new WeakReference<>(bitmapWorkerTask);
        }

        @Nullable
        private BitmapWorkerTask getBitmapWorkerTask() {
            return bitmapWorkerTaskReference.get();
        }
    }

    private interface MESSAGES {
        String RESOURCE_IMAGE = "Imagem carregada dos recursos";
    }
}
