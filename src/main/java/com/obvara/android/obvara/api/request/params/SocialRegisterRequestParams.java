/*
 * Keys for social registration requests; SocialRegistrationWithTokenRequest sends
 * REGISTER_CALLBACK as its callback value.
 */
package com.obvara.android.obvara.api.request.params;

public interface SocialRegisterRequestParams extends RequestParams {
    String NETWORK_ACCESS_TOKEN = "networkAccessToken";
    String PERMISSIONS = "permissions";
    String REGISTER_CALLBACK = "evp://login/response";
}
