/*
 * Status strings that NetworkPost stores and compares while tracking one account's send.
 */
package com.obvara.android.obvara.model;

public interface NetworkStatus {

    public final static String LOADING_STATUS = "loading";

    public final static String FAIL_STATUS = "fail";

    public final static String SUCCESS_STATUS = "success";

}
