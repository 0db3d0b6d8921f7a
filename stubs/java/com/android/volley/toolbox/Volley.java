// Stand-in for VolleyPlus' com.android.volley.toolbox.Volley (unserved).
package com.android.volley.toolbox;

import android.content.Context;

import com.android.volley.RequestQueue;

/**
 * Makes request queues.
 */
public class Volley {

    /**
     * @return a new queue, already started
     */
    public static RequestQueue newRequestQueue(Context context) {
        RequestQueue queue = new RequestQueue();
        queue.start();
        return queue;
    }
}
