/*
 * Holds the keys "name" and "networks" and does not extend RequestParams.
 */
package com.obvara.android.mito.webservice.request.params;

public interface GetPagesParams {

    String NAME = "name";
    String NETWORKS = "networks";

}
