/*
 * Keys for social login requests; DATA and NETWORK repeat, with the same values, names already
 * inherited from RequestParams.
 */
package com.obvara.android.obvara.api.request.params;

public interface SocialLoginRequestParams extends RequestParams {
    String PASSWORD = "password";
    String DATA = "data";
    String CUSTOM_CALLBACK = "evp://login/response";
    String EMAIL = "email";
    String USER = "user";
    String NETWORK = "network";

}
