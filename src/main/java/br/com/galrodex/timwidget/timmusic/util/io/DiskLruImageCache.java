package br.com.galrodex.timwidget.timmusic.util.io;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.Nullable;
import android.util.Log;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Cache LRU em disco de bitmaps comprimidos, sobre o DiskLruCache. Each key holds one compressed
 * bitmap; when the total passes the maximum size the least recently used entries are removed. A
 * change of app version discards the whole cache. Keys must match [a-z0-9_-]{1,120}, e.g. a
 * resource id in decimal.
 */
public final class DiskLruImageCache {

    private static final String TAG = DiskLruImageCache.class.getSimpleName();

    private static final int VALUE_COUNT = 1;

    private static final int COMPRESS_QUALITY = 90;

    private static final int IO_BUFFER_SIZE = 8 * 1024;

    private final Bitmap.CompressFormat compressFormat;

    /**
     * Null when the cache directory could not be opened; the cache then stores nothing and every
     * lookup misses.
     */
    @Nullable
    private DiskLruCache diskCache;

    public DiskLruImageCache(File cacheDir, int appVersion, int maxSizeBytes,
                             Bitmap.CompressFormat compressFormat) {

        this.compressFormat = compressFormat;
        try {

            diskCache = DiskLruCache.open(cacheDir, appVersion, VALUE_COUNT, maxSizeBytes);
        } catch (IOException e) {

            Log.e(TAG, "Não foi possível abrir o cache em disco em " + cacheDir, e);
        }
    }

    /**
     * A null bitmap is ignored, as is a key that another writer is editing at the same time.
     */
    public void put(String key, @Nullable Bitmap bitmap) {

        if (diskCache == null || bitmap == null) {

            return;
        }

        DiskLruCache.Editor editor = null;
        try {

            editor = diskCache.edit(key);
            if (editor == null) {

                return;
            }

            if (writeBitmapToFile(bitmap, editor)) {

                editor.commit();
                diskCache.flush();
            } else {

                editor.abort();
                Log.w(TAG, "Falha ao comprimir a imagem " + key);
            }
        } catch (IOException e) {

            Log.e(TAG, "Falha ao gravar a imagem " + key, e);
            if (editor != null) {

                editor.abortUnlessCommitted();
            }
        }
    }

    /**
     * @return the bitmap stored under the key, or null on a miss or a read error.
     */
    @Nullable
    public Bitmap getBitmap(String key) {

        if (diskCache == null) {

            return null;
        }

        DiskLruCache.Snapshot snapshot = null;
        try {

            snapshot = diskCache.get(key);
            if (snapshot == null) {

                return null;
            }

            InputStream in = snapshot.getInputStream(0);
            if (in == null) {

                return null;
            }

            return BitmapFactory.decodeStream(new BufferedInputStream(in, IO_BUFFER_SIZE));
        } catch (IOException e) {

            Log.e(TAG, "Falha ao ler a imagem " + key, e);
            return null;
        } finally {

            if (snapshot != null) {

                snapshot.close();
            }
        }
    }

    public boolean containsBitmap(String key) {

        if (diskCache == null) {

            return false;
        }

        DiskLruCache.Snapshot snapshot = null;
        try {

            snapshot = diskCache.get(key);
            return snapshot != null;
        } catch (IOException e) {

            Log.e(TAG, "Falha ao consultar a imagem " + key, e);
            return false;
        } finally {

            if (snapshot != null) {

                snapshot.close();
            }
        }
    }

    private boolean writeBitmapToFile(Bitmap bitmap, DiskLruCache.Editor editor) throws IOException {

        OutputStream out = null;
        try {

            out = new BufferedOutputStream(editor.newOutputStream(0), IO_BUFFER_SIZE);
            return bitmap.compress(compressFormat, COMPRESS_QUALITY, out);
        } finally {

            if (out != null) {

                out.close();
            }
        }
    }
}
