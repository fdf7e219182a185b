/*
 * Publishes the running Application as a static instance at startup and builds one Volley
 * RequestQueue the first time it is needed. Every request is added to that queue under a tag so it
 * can later be cancelled by tag. A request with an empty or null tag falls under the class's
 * simple name.
 */
package com.app.loadingTempo.applicationHolder;

import android.app.Application;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Application class: holds the single Volley request queue behind every request the app sends.
 */
public class LoadingTempoApplication extends Application {

    public static final String TAG = LoadingTempoApplication.class.getSimpleName();

    private static LoadingTempoApplication mInstance;

    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static synchronized LoadingTempoApplication getInstance() {
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        // The queue is built on first use from the application context, so it outlives any single
        // Activity.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public void cancelPendingRequests(Object tag) {
        // Before the queue exists there is nothing to cancel, so no queue is created just for this
        // call.
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }
}
