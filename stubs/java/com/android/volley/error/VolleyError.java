// Stand-in for VolleyPlus' com.android.volley.error.VolleyError (unserved).
package com.android.volley.error;

/**
 * A failed request, with its cause.
 */
public class VolleyError extends Exception {

    public VolleyError(Throwable cause) {
        super(cause);
    }
}
