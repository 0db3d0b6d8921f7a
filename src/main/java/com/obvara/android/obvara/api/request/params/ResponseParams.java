/*
 * Key names for error, message and permissions fields in server responses.
 */
package com.obvara.android.obvara.api.request.params;

public interface ResponseParams {
    String ERROR = "error";
    String PERMISSIONS = "permissions";
    String MESSAGE = "message";
}
