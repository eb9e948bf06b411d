/*
 * Application subclass that exposes itself through a static instance and owns one lazily built
 * Volley request queue and image loader. onCreate stores the instance, so getInstance returns null
 * before it runs. Callers queue requests through addToRequestQueue, which tags each one so
 * cancelPendingRequests can cancel them by tag.
 */
package org.galvovel.masteriptv.util;

import android.text.TextUtils;

import androidx.multidex.MultiDexApplication;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class appController extends MultiDexApplication {
    private static appController instance;
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;
    public static final String LOG_TAG = appController.class.getSimpleName();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static synchronized appController getInstance() {
        return instance;
    }

    public RequestQueue getRequestQueue() {
        if (this.requestQueue == null) {
            this.requestQueue = Volley.newRequestQueue(this.getApplicationContext());
        } else {
            // An existing queue gets its cache cleared on every access
            this.requestQueue.getCache().clear();
        }

        return this.requestQueue;
    }

    public ImageLoader getImageLoader() {
        // Called to make sure the queue exists, since the ImageLoader constructor below reads the
        // requestQueue field directly.
        this.getRequestQueue();
        if (this.imageLoader == null) {
            this.imageLoader = new ImageLoader(this.requestQueue, new BitmapLruCache());
        }

        return this.imageLoader;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // A null or empty tag falls back to LOG_TAG, the same tag the one-argument overload always
        // uses.
        req.setTag(TextUtils.isEmpty(tag) ? LOG_TAG : tag);
        this.getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(LOG_TAG);
        this.getRequestQueue().add(req);
    }

    public void cancelPendingRequests(Object tag) {
        // Before any request has been queued there is no queue and nothing to cancel.
        if (this.requestQueue != null) {
            this.requestQueue.cancelAll(tag);
        }

    }
}
