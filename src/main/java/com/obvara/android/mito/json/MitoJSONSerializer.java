package com.obvara.android.mito.json;

import org.json.JSONObject;

/**
 * Implementations must read back in fromJSON the same keys that toJSON writes.
 */
public interface MitoJSONSerializer {

	/**
	 * Convert the object to a JSONObject
	 */
	public JSONObject toJSON();

	/**
	 * Update the object with the JSON representation of it
	 */
	public void fromJSON(JSONObject json);
}
