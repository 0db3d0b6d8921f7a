/*
 * Wraps another Container and forwards to it, searching the wrapped container's content view
 * afresh on every lookup rather than caching it.
 */
package com.obvara.android.obvara.util.binder;

import android.view.View;

public class ViewContainer implements Container {
    private Container container;

    public ViewContainer(Container container) {
        this.container = container;
    }

    @Override
    public View findViewById(int id) {
        final View contentView = container.getContentView();
        return contentView.findViewById(id);
    }

    @Override
    public View getContentView() {
        return container.getContentView();
    }
}
