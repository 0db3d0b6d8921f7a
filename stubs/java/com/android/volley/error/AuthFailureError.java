// Stand-in for VolleyPlus' com.android.volley.error.AuthFailureError (unserved).
package com.android.volley.error;

/**
 * Credentials for a request could not be had.
 */
public class AuthFailureError extends VolleyError {

    public AuthFailureError(Throwable cause) {
        super(cause);
    }
}
