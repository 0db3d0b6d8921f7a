/*
 * Declares a single onShow callback that takes no arguments.
 */
package com.obvara.android.obvara.widgets;

public interface OnShowFragment {
    public void onShow();
}
