/*
 * Converts an object to a JSONObject and fills it back from one.
 */
package com.obvara.android.obvara.json;

import org.json.JSONObject;

public interface JSONSerializer {

    JSONObject toJSON();

    void fromJSON(JSONObject jsonObject);
}
