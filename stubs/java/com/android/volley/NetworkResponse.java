// Stand-in for VolleyPlus' com.android.volley.NetworkResponse (unserved).
package com.android.volley;

import java.util.Map;

/**
 * An HTTP response as read from the connection.
 */
public class NetworkResponse {

    public final byte[] data;
    /** Header names match case-insensitively. */
    public final Map<String, String> headers;

    public NetworkResponse(byte[] data, Map<String, String> headers) {
        this.data = data;
        this.headers = headers;
    }
}
