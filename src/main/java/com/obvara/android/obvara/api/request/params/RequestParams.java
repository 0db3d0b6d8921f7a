/*
 * Shared key names for request parameters and headers, extended by the more specific parameter
 * interfaces so their constants include these.
 */
package com.obvara.android.obvara.api.request.params;

public interface RequestParams {
    String ACCESS_TOKEN = "access_token";
    String USER_ID = "user_id";
    String USER_ID_CAMEL = "userId";
    String CONTENT_TYPE = "Content-Type";
    String MOBILE = "mobile";
    String CALLBACK = "callback";
    String UID = "uid";
    /**
     * Header name under which the request classes here send the access token.
     */
    String OBVARA_ACCESS_TOKEN = "Obvara-AccessToken";
    String PROVIDER = "provider";
    String PLATFORM = "platform";
    String ANDROID = "android";
    String UUID = "uuid";
    String DEVICE = "device";
    String LOCALE = "locale";
    String TIMESTAMP = "ts";
    String NETWORK = "network";
    String NETWORK_ID = "networkId";
    String DATA = "data";
}
