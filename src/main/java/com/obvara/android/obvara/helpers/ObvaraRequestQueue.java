package com.obvara.android.obvara.helpers;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * Helper to handle http requests using volley request queue and image loader.
 *
 */
public class ObvaraRequestQueue {

    private static ObvaraRequestQueue mInstance;
    private final RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;
    private final Context mContext;
    private static final String TAG = "default_tag";

    /**
     * Returns the singleton of this class.
     * @param context the context to work with.
     * @return the object of this class.
     */
    public static ObvaraRequestQueue getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ObvaraRequestQueue(context.getApplicationContext());
        }
        return mInstance;
    }

    public ObvaraRequestQueue(Context context) {
        mContext = context;
        mRequestQueue = Volley.newRequestQueue(mContext);
    }

    /**
     * Add a request to be handled whit a tag_
     * @param request the request to work with.
     * @param tag the tag to identify the request.
     * @param <T> the generic response value.
     */
    public <T> void addToRequestQueue(Request<T> request, String tag) {
        // set the default tag if tag is empty
        request.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        mRequestQueue.add(request);
    }

    /**
     * Add a request to be handled whit a default tag TAG_.
     *
     * @param request the request.
     * @param <T>     some generic type.
     */
    public <T> void addToRequestQueue(Request<T> request) {
        // set the default tag if no tag is set
        if (request.getTag() == null) {
            request.setTag(TAG);
        }
        mRequestQueue.add(request);
    }

    /**
     * Get an instance of the image loader that is handle by the volley image loader.
     *
     * @return the new instance of the image loader.
     */
    public ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            mImageLoader = new ImageLoader(mRequestQueue, new LruBitmapCache());
        }
        return this.mImageLoader;
    }

    /**
     * Starts the processing of this queue.
     */
    public void startQueue() {
        mRequestQueue.start();
    }

    /**
     * Cancels all requests in this queue for which the given filter applies.
     *
     * @param tag tag to be cancelled.
     */
    public void cancellAllWithTag(final String tag) {
        mRequestQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                Object t = request.getTag();
                return t != null && t.toString().equals(tag);
            }
        });
    }

}
