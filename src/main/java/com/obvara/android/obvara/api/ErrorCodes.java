/*
 * Groups negative integer API error codes as interface constants, which are implicitly public,
 * static and final.
 */
package com.obvara.android.obvara.api;

public interface ErrorCodes {
    int NO_ACCESS_TOKEN = -101;
    int INVALID_TOKEN = -101;
    int EXPIRED_TOKEN = -102;
    int INVALID_ID = -1000028;
    int OPERATION_NOT_ALLOWED = -1000030;
}
