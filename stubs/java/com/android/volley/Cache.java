// Stand-in for VolleyPlus' com.android.volley.Cache (unserved); this replacement keeps no response cache.
package com.android.volley;

/**
 * Response caching; only its entry type is used here.
 */
public interface Cache {

    /** What a cache would keep of a response; nothing here. */
    class Entry {
    }
}
