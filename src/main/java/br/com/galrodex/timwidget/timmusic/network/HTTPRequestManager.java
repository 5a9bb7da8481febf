/*
 * Provides one process-wide Volley request queue and image loader. The first getInstance call
 * builds a queue that stores responses in a 3 MB disk cache in the app's cache directory and sends
 * them over HttpURLConnection, starts it, and wraps it in an ImageLoader whose in-memory bitmap
 * cache is sized from the screen. Both execute overloads feed the same queue and disk cache.
 */
package br.com.galrodex.timwidget.timmusic.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.widget.ImageView;

import br.com.galrodex.timwidget.timmusic.hardware.Screen;

import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;

@SuppressWarnings("WeakerAccess")
public final class HTTPRequestManager {

    static final String TAG = HTTPRequestManager.class.getSimpleName();

    private static HTTPRequestManager instance;

    private final RequestQueue requestQueue;
    private final ImageLoader imageLoader;

    @SuppressWarnings("FieldCanBeLocal")
    private static final int CACHE_MAX_SIZE = 1024 * 1024 * 3;  // 3MB

    /**
     * Creates the single instance lazily and is synchronized, so concurrent first calls build only
     * one queue. The context is read only on the first call, and later callers' contexts are
     * ignored.
     */
    public static synchronized HTTPRequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new HTTPRequestManager(context);
        }

        return instance;
    }

    private HTTPRequestManager(Context context) {
        // cria a fila de requisições
        Cache diskCache = new DiskBasedCache(context.getCacheDir(), CACHE_MAX_SIZE);
        Network network = new BasicNetwork(new HurlStack());
        requestQueue = new RequestQueue(diskCache, network);
        // Requests added through execute are dispatched only once the queue has been started.
        requestQueue.start();
        Log.i(TAG, RequestQueue.class.getSimpleName() + " inicializado");

        // cria o loader de imagens das respostas em cache na memória
        imageLoader = new ImageLoader(requestQueue, new LruBitmapCache(LruBitmapCache.getCacheSize(context)));
    }

    public <T> void execute(Request<T> request) {
        Log.i(TAG, "Requisição para o endereço " + request.getUrl());
        requestQueue.add(request);
    }

    public void execute(String imageUrl, ImageLoader.ImageListener imageLoaderCallback, int maxWidth, int maxHeight, ImageView.ScaleType scaleToFit) {
        imageLoader.get(imageUrl, imageLoaderCallback, maxWidth, maxHeight, scaleToFit);
    }

    @NonNull
    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    @NonNull
    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    /**
     * Memory cache that ImageLoader reads and fills with string keys it chooses. Its capacity is
     * counted in bytes because sizeOf returns each bitmap's byte size.
     */
    private static final class LruBitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {
        LruBitmapCache(int maxSize) {
            super(maxSize);
            Log.i(TAG, String.format("Máximo de %s KB de alocação de memória para cache de imagens", maxSize / 1000));
        }

        /**
         * Returns half the bytes of one full-screen ARGB_8888 bitmap. For a 1080×1920 screen that
         * is 1080×1920×4 = 8,294,400 bytes, so the result is 4,147,200 bytes.
         */
        static int getCacheSize(Context context) {
            Screen screen = Screen.getInstance(context);
            int screenWidth = screen.metrics.widthPixels;
            int screenHeight = screen.metrics.heightPixels;
            int screenBytes = screenWidth * screenHeight * 4;  // ARGB_8888, 4 bytes por pixel
            return screenBytes / 2;  // 1/2 da capacidade do monitor
        }

        @Override
        protected int sizeOf(String key, Bitmap value) {
            // Bytes per row times the number of rows gives the bitmap's size in bytes, the same
            // unit getCacheSize uses.
            return value.getRowBytes() * value.getHeight();
        }

        @Override
        public Bitmap getBitmap(String url) {
            return get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            put(url, bitmap);
        }
    }
}
