/*
 * Adds a single "cancel" key to the shared RequestParams keys.
 */
package com.obvara.android.mito.webservice.request.params;

public interface SubscriptionParams extends RequestParams {
    String CANCEL = "cancel";

}
