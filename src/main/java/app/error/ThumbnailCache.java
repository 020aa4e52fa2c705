/*
 * Process-wide LRU cache of bitmaps keyed by media location, created lazily by getInstance;
 * Thumbnailer fills it and readers look it up by the same location string.
 */
package app.error;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

/**
 * Thumbnails by media location, in memory, bounded to an eighth of the heap (counted in bytes).
 */
public class ThumbnailCache {
    private static ThumbnailCache instance;
    public final LruCache<String, Bitmap> memCache;

    private ThumbnailCache() {
        // maxMemory is in bytes, so a 256 MB heap gives a 32 MB budget; the min keeps the value
        // within range for the int cast.
        int maxBytes = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE);
        memCache = new LruCache<String, Bitmap>(maxBytes) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Entries are weighed by their pixel bytes, so the limit counts bytes rather than
                // entries.
                return value.getByteCount();
            }
        };
    }

    public static synchronized ThumbnailCache getInstance() {
        if (instance == null)
            instance = new ThumbnailCache();
        return instance;
    }

    public static Bitmap getBitmapFromResource(Resources res, int resId) {
        return BitmapFactory.decodeResource(res, resId);
    }

    public Bitmap getBitmapFromMemCache(String key) {
        return memCache.get(key);
    }

    public void addBitmapToMemCache(String key, Bitmap bitmap) {
        if (key != null && bitmap != null)
            memCache.put(key, bitmap);
    }
}
