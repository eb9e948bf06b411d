package org.galvovel.masteriptv.util;

import android.text.TextUtils;

import b.b.a.d0.e0;
import b.b.a.d0.q;
import b.b.a.s;
import b.b.a.t;

/**
 * Process-wide holder. instance is set in onCreate, so getInstance returns null before that runs.
 */
public class appController extends a.t.c_2 {
    private static appController instance;
    private t requestQueue;
    private q imageLoader;
    public static final String LOG_TAG = appController.class.getSimpleName();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static synchronized appController getInstance() {
        return instance;
    }

    public t getRequestQueue() {
        if (this.requestQueue == null) {
            this.requestQueue = e0.a(this.getApplicationContext());
        } else {
            // An existing queue gets its cache cleared on every access
            this.requestQueue.h().clear();
        }

        return this.requestQueue;
    }

    /**
     * getRequestQueue runs first so requestQueue is non-null before the loader is built. When a
     * queue already exists, that call also clears its cache.
     */
    public q getImageLoader() {
        this.getRequestQueue();
        if (this.imageLoader == null) {
            this.imageLoader = new q(this.requestQueue, new BitmapLruCache());
        }

        return this.imageLoader;
    }

    /**
     * A null or empty tag falls back to LOG_TAG, the same tag the one-argument overload uses.
     */
    public <T> void addToRequestQueue(s<T> req, String tag) {
        req.T(TextUtils.isEmpty(tag) ? LOG_TAG : tag);
        this.getRequestQueue().a(req);
    }

    public <T> void addToRequestQueue(s<T> req) {
        req.T(LOG_TAG);
        this.getRequestQueue().a(req);
    }

    /**
     * Does nothing if no queue was ever created.
     */
    public void cancelPendingRequests(Object tag) {
        if (this.requestQueue != null) {
            this.requestQueue.f(tag);
        }

    }
}
