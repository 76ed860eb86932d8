/*
 * Holds bitmaps in memory by key through soft references, so the garbage collector may reclaim any
 * of them under memory pressure. The map is synchronized, so loader threads and the main thread
 * can share one cache.
 */
package com.beltevik.sdk.tools.image;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class BitmapCache {
    private final Map<String, SoftReference<Bitmap>> cache = Collections.synchronizedMap(new LinkedHashMap<String, SoftReference<Bitmap>>(10, 1.5f, true));

    public Bitmap get(String key) {
        if (!cache.containsKey(key))
            return null;
        SoftReference<Bitmap> ref = cache.get(key);
        if (ref == null) {
            return null;
        }
        // This is null once the collector has cleared the bitmap, so callers treat it like a cache
        // miss.
        return ref.get();
    }

    public void clear() {
        cache.clear();
    }

    public void put(String url, Bitmap bitmap) {
        cache.put(url, new SoftReference<Bitmap>(bitmap));
    }

}
