/*
 * Volley image cache that keeps bitmaps by URL in an LruCache whose capacity and entry sizes are
 * both counted in kilobytes.
 */
package org.galvovel.masteriptv.util;

import android.graphics.Bitmap;

import androidx.collection.LruCache;

import com.android.volley.toolbox.ImageLoader;

public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {
    public BitmapLruCache() {
        this(defaultCacheSize());
    }

    public BitmapLruCache(int sizeInKiloBytes) {
        super(sizeInKiloBytes);
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        // For example, 1000 rows of 4000 bytes give 4000000 / 1024 = 3906 KB; bitmaps under 1 KB
        // count as 0.
        return value.getRowBytes() * value.getHeight() / 1024;
    }

    public static int defaultCacheSize() {
        return (int) (Runtime.getRuntime().maxMemory() / 1024L) / 8;
    }

    @Override
    public Bitmap getBitmap(String url) {
        return this.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        this.put(url, bitmap);
    }
}
