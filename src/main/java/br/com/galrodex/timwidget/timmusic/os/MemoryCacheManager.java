/*
 * A process-wide singleton that keeps decoded bitmaps in a size-bounded LRU memory cache and
 * memoizes typefaces loaded from assets. allocateBitmapsHeap creates the bitmap cache lazily and
 * clear drops it. add throws unless the cache is allocated, while get just returns null. When an
 * entry is removed, a recycling drawable is marked as no longer cached; any other drawable leaves
 * a soft reference to its bitmap in reusableBitmaps.
 */
package br.com.galrodex.timwidget.timmusic.os;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.LruCache;

import br.com.galrodex.timwidget.timmusic.util.ui.RecyclingBitmapDrawable;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

public final class MemoryCacheManager {

    static final String TAG = MemoryCacheManager.class.getSimpleName();
    /**
     * Budget in kilobytes, one thirty-second of the VM heap limit; a 256 MiB limit gives 262144 KB
     * / 32 = 8192 KB.
     */
    final Long cacheSize = Runtime.getRuntime().maxMemory() / 1024 / 32;
    /**
     * Synchronized so concurrent adds and clears keep the set consistent; soft references let the
     * collector reclaim bitmaps nobody reuses.
     */
    public final Set<SoftReference<Bitmap>> reusableBitmaps =
        Collections.synchronizedSet(new HashSet<SoftReference<Bitmap>>());
    @Nullable
    private LruCache<String, BitmapDrawable> bitmapsCache;

    // Construtor privado para que não seja possível uma classe instanciar a classe
    // Use o método getInstance para obter uma instância dessa classe
    private MemoryCacheManager() {

    }

    public static MemoryCacheManager getInstance() {

        return MemoryCacheManagerLoader.INSTANCE;
    }

    /**
     * Creates the LRU only when none exists, so repeated calls keep current entries.
     */
    public void allocateBitmapsHeap() {

        if(bitmapsCache == null) {

            bitmapsCache = new BitmapMemoryCache();
        }
    }

    /**
     * evictAll runs entryRemoved for each entry before the reference is dropped, so recycling
     * drawables are unmarked; the plain bitmaps it adds to reusableBitmaps are then discarded.
     */
    public void clear() {

        if (bitmapsCache != null) {

            bitmapsCache.evictAll();
            bitmapsCache = null;
        }

        reusableBitmaps.clear();
    }

    public void add(String key, Bitmap bitmap, boolean cached, Resources resources) {

        // A key already present is ignored, so the first bitmap wins; this lookup also yields null
        // when unallocated, which leads to the throw.
        if (get(key) == null) {

            if (bitmapsCache != null) {

                // cached selects RecyclingBitmapDrawable, whose cached flag is reset when the
                // entry is removed.
                BitmapDrawable bitmapDrawable = cached ?
                    new RecyclingBitmapDrawable(resources, bitmap) :
                    new BitmapDrawable(resources, bitmap);
                bitmapsCache.put(key, bitmapDrawable);
                Log.d(TAG, MESSAGES.BITMAP_ADDED);
            } else {

                throw new IllegalStateException(MESSAGES.BITMAP_CACHE_NOT_ALLOCATED_ERROR);
            }
        }
    }

    @Nullable
    public BitmapDrawable get(String key) {

        BitmapDrawable bitmapDrawable =  null;

        if (bitmapsCache != null)
            bitmapDrawable = bitmapsCache.get(key);

        return bitmapDrawable;
    }

    private static final class MemoryCacheManagerLoader {

        private static final MemoryCacheManager INSTANCE = new MemoryCacheManager();
    }

    private final class BitmapMemoryCache extends LruCache<String, BitmapDrawable> {

        private BitmapMemoryCache() {

            super(cacheSize.intValue());
            Log.i(TAG, String.format(MESSAGES.BITMAP_CACHE_SIZE_INFO, cacheSize));
        }

        @Override
        protected int sizeOf(String key, BitmapDrawable bitmapDrawable) {

            // Size in KB to match the KB budget; a 100x100 ARGB_8888 bitmap is 40000 bytes,
            // counted as 39.
            return bitmapDrawable.getBitmap().getByteCount() / 1024;
        }

        @Override
        protected void entryRemoved(boolean evicted, String key, BitmapDrawable oldValue,
                                    BitmapDrawable newValue) {

            Log.d(TAG, MESSAGES.BITMAP_REMOVED);

            // Eviction, replacement and evictAll all arrive here.
            if (oldValue instanceof RecyclingBitmapDrawable) {

                ((RecyclingBitmapDrawable) oldValue).setIsCached(false);
            } else {

                reusableBitmaps.add(new SoftReference<>(oldValue.getBitmap()));
                Log.d(TAG, MESSAGES.BITMAP_STORED_IN_REFERENCE);
            }
        }
    }

    interface MESSAGES {

        String BITMAP_CACHE_NOT_ALLOCATED_ERROR =
                "Não existe espaço alocado para cache de bitmaps; é preciso alocar espaço antes";
        String BITMAP_ADDED = "Bitmap alocado em memória";
        String BITMAP_CACHE_SIZE_INFO = "%s KB de memória disponíveis para cache de bitmaps";
        String BITMAP_REMOVED = "Bitmap removido da memória";
        String BITMAP_STORED_IN_REFERENCE = "Bitmap adicionado para uso futuro";
    }

    /**
     * Loads each asset font once and memoizes it in a Hashtable shared by all callers.
     */
    public static final class TypefaceCache {

        private static final Hashtable<String, Typeface> TYPEFACES = new Hashtable<>();

        private TypefaceCache() {

        }

        @Nullable
        public static Typeface get(String name, Context context) {

            Typeface typeface = TYPEFACES.get(name);

            if (typeface == null) {

                try {

                    typeface = Typeface.createFromAsset(context.getAssets(), name);
                    TYPEFACES.put(name, typeface);
                } catch (Exception e) {

                    // A missing or unreadable asset yields null and is not memoized, so the next
                    // call tries again.
                    return null;
                }
            }

            return typeface;
        }
    }
}
