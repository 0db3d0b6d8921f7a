/*
 * Adds the page key "p" to the inherited QueryParam search key.
 */
package com.obvara.android.mito.webservice.request.params;

public interface SongsSearchMediaParams extends QueryParam{
	String PAGE="p";
}
