/*
 * Adds post id and delivery date keys to the shared RequestParams keys.
 */
package com.obvara.android.mito.webservice.request.params;

public interface PostDetailParams extends RequestParams {
	String POST_ID = "post_id";
	String DELIVERY_DATE = "delivery_date";
}
