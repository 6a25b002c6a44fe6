/*
 * Gives the app one shared Volley request queue and one image loader on top of it. The static
 * instance is set in onCreate, so getInstance returns null until the platform has created the
 * Application. The queue and the loader are both made on first use and then reused, so every
 * request and every image fetch goes through the same queue.
 */
package com.app.fiwilinkz.util;

import android.app.Application;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * The Application: holds the one Volley request queue and the image loader, whose bitmaps are
 * cached in memory.
 */
public class AppController extends Application {
    private static AppController mInstance;
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;

    @Override
    public void onCreate() {
        super.onCreate();
        // The Application's onCreate runs before any activity's, so activities calling getInstance
        // find it set.
        mInstance = this;
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    private RequestQueue getRequestQueue() {
        // Built on the application context rather than an activity, so the queue does not keep an
        // activity alive.
        if (mRequestQueue == null) mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        return mRequestQueue;
    }

    public ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            // A cache of at most a sixteenth of the heap, counted in kilobytes.
            final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 16)) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    // Must use the same unit as the limit, kilobytes. A 256 MB heap gives 262144
                    // KB / 16 = 16384 KB of cache, and a 100 by 100 ARGB_8888 bitmap counts as
                    // 40000 / 1024 = 39.
                    return bitmap.getByteCount() / 1024;
                }
            };
            // Volley's ImageLoader asks getBitmap before fetching and calls putBitmap after a
            // download, keyed by the string it passes in.
            mImageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return mImageLoader;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }
}
