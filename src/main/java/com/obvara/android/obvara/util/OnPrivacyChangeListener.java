package com.obvara.android.obvara.util;

/**
 * Interface definition for a callback to be invoked when privacy
 * value is changed
 *
 */
public interface OnPrivacyChangeListener {
    /**
     * Called when the current privacy value has changed.
     *
     * @param newData the new privacy value
     */
    public void onPrivacyChanged(final boolean newData);
}
