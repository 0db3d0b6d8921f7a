// Stand-in for VolleyPlus' com.android.volley.error.ParseError (unserved).
package com.android.volley.error;

/**
 * A response that could not be parsed.
 */
public class ParseError extends VolleyError {

    public ParseError(Throwable cause) {
        super(cause);
    }
}
