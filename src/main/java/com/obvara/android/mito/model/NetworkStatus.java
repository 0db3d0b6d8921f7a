/*
 * String values for a network post's status: loading, fail and success.
 */
package com.obvara.android.mito.model;

public interface NetworkStatus {

    String LOADING_STATUS = "loading";

    String FAIL_STATUS = "fail";

    String SUCCESS_STATUS = "success";
}
