/*
 * A view finder that also exposes its root content view.
 */
package com.obvara.android.obvara.util.binder;

import android.view.View;

public interface Container extends ViewFinder {

    View getContentView();
}
