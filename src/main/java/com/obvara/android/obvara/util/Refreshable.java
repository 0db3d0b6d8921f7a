package com.obvara.android.obvara.util;

/**
 * Content that can be refreshed.
 */
public interface Refreshable {

    /**
     * Action supposed to be done when content refresh is required.
     */
    void onRefresh();

    /**
     * Counterpart of onRefresh; ends a refresh in progress.
     */
    void stopRefresh();
}
