// Stand-in for VolleyPlus' com.android.volley.Cache (unserved); this replacement keeps no response cache.
package com.android.volley;

import java.util.Map;

/**
 * Response caching; only its entry type is used here.
 */
public interface Cache {

    /** A response's body and headers, as a cache would keep them. */
    class Entry {
        public byte[] data;
        public Map<String, String> responseHeaders;
    }
}
