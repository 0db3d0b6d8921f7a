/*
 * Custom result code that differs from the platform's RESULT_OK (-1) and RESULT_CANCELED (0).
 */
package com.obvara.android.obvara;

public interface ResultCodes {
    static final int PAGE_CHANGED_RESULT_CODE = 234;
}
