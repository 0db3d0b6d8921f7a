/*
 * Callback contract that reports, as one boolean, whether an operation succeeded.
 */
package com.obvara.android.obvara.listener;

public interface OnOperationCompleted {
    void onOperationCompleted(boolean success);
}
