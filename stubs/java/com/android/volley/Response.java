// Stand-in for VolleyPlus' com.android.volley.Response (unserved).
package com.android.volley;

import com.android.volley.error.VolleyError;

/**
 * A parsed response or the error that took its place.
 */
public class Response<T> {

    /** Receives a successful result on the main thread. */
    public interface Listener<T> {
        void onResponse(T response);
    }

    /** Receives an error on the main thread. */
    public interface ErrorListener {
        void onErrorResponse(VolleyError error);
    }

    /** Receives upload progress on the main thread while the request body is sent. */
    public interface ProgressListener {
        void onProgress(long transferredBytes, long totalSize);
    }

    public final T result;
    public final VolleyError error;

    private Response(T result, VolleyError error) {
        this.result = result;
        this.error = error;
    }

    public static <T> Response<T> success(T result, Cache.Entry cacheEntry) {
        return new Response<>(result, null);
    }

    public static <T> Response<T> error(VolleyError error) {
        return new Response<>(null, error);
    }

    public boolean isSuccess() {
        return error == null;
    }
}
