/*
 * Adds paging, ordering, format and filter keys for video search to the inherited query key "q".
 */
package com.obvara.android.mito.webservice.request.params;

public interface VideosSearchMediaParams extends QueryParam {
	String MAX_RESULTS = "max-results";
	String START_INDEX = "start-index";
	String ORDER_BY = "orderby";
    String ALT = "alt";
    String FORMAT = "format";
    String RACY = "racy";
}
