/*
 * Adds the key strings "pageid" and "set" to the inherited RequestParams keys.
 */
package com.obvara.android.mito.webservice.request.params;

public interface ChangePageParams extends RequestParams {
    String PAGEID = "pageid";
    String SET = "set";

}
