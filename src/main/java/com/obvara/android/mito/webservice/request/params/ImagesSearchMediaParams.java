/*
 * Adds the page key "p" to the search key inherited from QueryParam.
 */
package com.obvara.android.mito.webservice.request.params;

public interface ImagesSearchMediaParams extends QueryParam{
	String PAGE="p";
}
