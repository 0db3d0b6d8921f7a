/*
 * Holds keys for device and user email, name, surname and password, plus the strings "login" and
 * "register", on top of the RequestParams keys.
 */
package com.obvara.android.mito.webservice.request.params;

public interface LoginRequestParams extends RequestParams {
    String DEVICE = "device";
    String LOGIN_METHOD = "login";
    String REGISTER_METHOD = "register";
    String USER_EMAIL = "user_email";
    String USER_NAME = "user_name";
    String USER_PASSWORD = "user_password";
    String USER_SURNAME = "user_surname";
}
