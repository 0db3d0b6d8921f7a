/*
 * Adds social login keys; its DATA and NETWORK redeclare the inherited constants with equal
 * values, hiding them.
 */
package com.obvara.android.mito.webservice.request.params;

public interface SocialLoginRequestParams extends RequestParams {

    String CALLBACK = "callback";
    String DATA = "data";
    String EMAIL = "email";
    String ENCODE = "encode";
    String NETWORK = "network";
    String PASSWORD = "password";
    String USER = "user";

}
