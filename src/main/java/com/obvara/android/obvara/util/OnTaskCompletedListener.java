/*
 * Callback interface whose one generic method receives an asynchronous task's result.
 */
package com.obvara.android.obvara.util;

/**
 * Asynchronous task Completed
 */
public interface OnTaskCompletedListener {

    public <T> void onCompleted(final T result);
}
