/*
 * Finds a view by its resource id; Container extends this lookup.
 */
package com.obvara.android.mito.util.binder;

import android.view.View;

public interface ViewFinder {

    public View findViewById(int id);
}
