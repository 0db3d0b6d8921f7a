/*
 * Adds keys for the old and new password values to the RequestParams keys.
 */
package com.obvara.android.mito.webservice.request.params;

public interface ChangeYourPasswordParams extends RequestParams {
    String NEW_PASSWORD = "new_password";
    String OLD_PASSWORD = "old_password";

}
