package com.obvara.android.obvara.util;

/**
 * Interface definition for a callback to be invoked when the account
 * is changed
 */
public interface OnAccountChangeListener {
    /**
     * Called when the current account has changed.
     */
    public void onAccountChanged();
}
