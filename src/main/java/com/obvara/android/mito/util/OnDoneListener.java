/*
 * Callback that reports the end of an operation with a success flag.
 */
package com.obvara.android.mito.util;

public interface OnDoneListener {

    public void onDone(boolean success);
}
