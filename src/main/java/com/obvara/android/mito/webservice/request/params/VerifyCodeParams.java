/*
 * Holds the keys for verification method, data, token, PIN and device id; VerifyCodeRequest
 * implements this interface to get them in scope.
 */
package com.obvara.android.mito.webservice.request.params;

public interface VerifyCodeParams extends RequestParams {
    String VERIFICATION_METHOD = "verification_method";
    String VERIFICATION_DATA = "verification_data";
    String VERIFICATION_TOKEN = "verification_token";
    String PIN = "pin";
    String DEVICE_ID = "device_id";
}
