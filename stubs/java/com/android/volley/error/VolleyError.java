// Stand-in for VolleyPlus' com.android.volley.error.VolleyError (unserved).
package com.android.volley.error;

import com.android.volley.NetworkResponse;

/**
 * A failed request: the cause, or the response whose status was not 2xx.
 */
public class VolleyError extends Exception {

    /** The response of a request that got an error status; null otherwise. */
    public final NetworkResponse networkResponse;

    public VolleyError(NetworkResponse response) {
        super("HTTP status " + response.statusCode);
        networkResponse = response;
    }

    public VolleyError(Throwable cause) {
        super(cause);
        networkResponse = null;
    }
}
