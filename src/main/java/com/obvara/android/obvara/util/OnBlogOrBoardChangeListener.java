package com.obvara.android.obvara.util;

/**
 * Interface definition for a callback to be invoked when the blog
 * is changed
 *
 */
public interface OnBlogOrBoardChangeListener {
    /**
     * Called when the current blog has changed.
     *
     * @param newData ID which represents current selection
     */
    public void onBlogOrBoardChange(final String newData);
}
