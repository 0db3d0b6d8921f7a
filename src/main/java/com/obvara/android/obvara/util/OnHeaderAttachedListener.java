package com.obvara.android.obvara.util;

import com.obvara.android.obvara.settings.headers.HeaderFragment;

/**
 * Interface definition for a callback to be invoked when a header concrete
 * class is attached to the activity.
 *
 */
public interface OnHeaderAttachedListener {

    /**
     * Called when a header fragment has been attached.
     *
     * @param headerFragment a fragment which provides concrete header implementation
     */
    public void onHeaderFragmentAttached(HeaderFragment headerFragment);


}
