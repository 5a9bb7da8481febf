/*
 * Keeps a disk cache of bitmaps decoded from drawable resources, in a "thumbnails" folder under
 * the app's cache directory. The constructor starts a background task that opens the cache, clears
 * the starting flag, wakes waiting workers and then hands the cache to the callback. cache()
 * starts a worker task that looks each resource id up, decodes it at the requested size if absent
 * and stores it. Workers wait on the shared lock until setup ends, so cache() may be called right
 * after construction.
 */
package br.com.galrodex.timwidget.timmusic.persistence;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.util.Log;

import br.com.galrodex.timwidget.timmusic.os.FileSystem;
import br.com.galrodex.timwidget.timmusic.util.io.DiskLruImageCache;
import br.com.galrodex.timwidget.timmusic.util.ui.ImageUtils;

import java.io.File;
import java.lang.ref.WeakReference;

public class DiskCacheManager {

    static final String TAG = DiskCacheManager.class.getSimpleName();
    private static final String DIR_NAME = "thumbnails";
    static final int CACHE_MAX_SIZE = 4 * FileSystem.KIBIBYTE * FileSystem.KIBIBYTE;
    /**
     * Held weakly so the manager does not keep the callback or context alive; once collected, the
     * callback and decoding are skipped.
     */
    final WeakReference<CacheCallback> callbackReference;
    final WeakReference<Context> contextReference;
    /**
     * Guards cacheStarting and the cache's creation, and serves as the wait/notify monitor between
     * the two tasks.
     */
    final Object cacheLock = new Object();
    private boolean cacheStarting = true;
    private DiskLruImageCache lruCache;

    public DiskCacheManager(int versionCode, CacheCallback callback, Context context) {

        String cacheDirPath = context.getCacheDir().getPath();

        try {

            // The external cache dir is preferred when available; a null from getExternalCacheDir
            // throws here and leaves the internal path in place.
            if (FileSystem.isExternalCacheDirAvailable())
                cacheDirPath = context.getExternalCacheDir().getPath();
        } catch (NullPointerException e) {

            /* Nothing to do */
        }

        File cacheDir = new File(cacheDirPath + File.separator + DIR_NAME);
        new CacheInitTask(versionCode).execute(cacheDir);
        callbackReference = new WeakReference<>(callback);
        this.contextReference = new WeakReference<>(context);
    }

    /**
     * Each resource id becomes its own key through String.valueOf, so id 42 is stored under "42".
     */
    public void cache(int width, int height, Integer... resources) {

        CacheWorkerTask task = new CacheWorkerTask(width, height);
        task.execute(resources);
    }

    public synchronized DiskLruImageCache getLruCache() {

        return lruCache;
    }

    public interface CacheCallback {

        void onLruCache(@NonNull DiskLruImageCache cache);
    }

    private final class CacheWorkerTask extends AsyncTask<Integer, Void, Void> {

        private final int width;
        private final int height;

        private CacheWorkerTask(int width, int height) {

            this.width = width;
            this.height = height;
        }

        @Override
        protected Void doInBackground(Integer... params) {

            for (Integer resId : params) {

                final String imageKey = String.valueOf(resId);
                Bitmap bitmap = getBitmapFromDiskCache(imageKey);

                // Decodes only on a cache miss and only while the context is still reachable.
                if (bitmap == null) {

                    Context context = contextReference.get();
                    if (context != null) {

                        bitmap = ImageUtils.decodeSampledBitmapFromResource(context.getResources(),
                                resId, width, height, false);
                    }
                }

                addBitmap(imageKey, bitmap);

            }

            return null;
        }

        private void addBitmap(String imageKey, Bitmap bitmap) {

            // Check and put share one lock, so two workers caching the same id insert it once; a
            // bitmap that was found is not rewritten.
            synchronized (cacheLock) {

                if (!getLruCache().containsBitmap(imageKey)) {

                    getLruCache().put(imageKey, bitmap);
                    Log.d(TAG, "Imagem adicionada: " + imageKey);
                }
            }
        }

        private Bitmap getBitmapFromDiskCache(String imageKey) {

            synchronized (cacheLock) {

                // Aguarda a inicialização do cache em disco
                while (cacheStarting) {

                    try {

                        cacheLock.wait();
                    } catch (InterruptedException e) {

                        e.printStackTrace();
                    }
                }

                return getLruCache().getBitmap(imageKey);
            }
        }
    }

    private final class CacheInitTask extends AsyncTask<File, Void, Void> {

        private final int versionCode;

        private CacheInitTask(int versionCode) {

            this.versionCode = versionCode;
        }

        @Override
        protected Void doInBackground(File... files) {

            synchronized (cacheLock) {

                File cacheDir = files[0];
                // Images are stored JPEG-compressed, capped at CACHE_MAX_SIZE.
                lruCache = new DiskLruImageCache(cacheDir, versionCode, CACHE_MAX_SIZE,
                    Bitmap.CompressFormat.JPEG);
                cacheStarting = false;
                // Wakes every worker blocked in getBitmapFromDiskCache, not just one.
                cacheLock.notifyAll();

                return null;
            }

        }

        @Override
        protected void onPostExecute(Void aVoid) {

            super.onPostExecute(aVoid);
            CacheCallback cacheCallback = callbackReference.get();

            if (cacheCallback != null) {

                cacheCallback.onLruCache(getLruCache());
            }
        }
    }

}
