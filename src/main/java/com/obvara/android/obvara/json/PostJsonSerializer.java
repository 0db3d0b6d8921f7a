/*
 * Single-method interface that returns a JSONObject from getPostJson.
 */
package com.obvara.android.obvara.json;

import org.json.JSONObject;

public interface PostJsonSerializer {
    JSONObject getPostJson();
}
