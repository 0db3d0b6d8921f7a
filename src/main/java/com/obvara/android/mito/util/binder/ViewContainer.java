/*
 * Delegates to another Container. Each lookup resolves ids against that container's current
 * content view instead of calling its findViewById.
 */
package com.obvara.android.mito.util.binder;

import android.view.View;

public class ViewContainer implements Container {

    private Container container;

    public ViewContainer(Container container) {

        this.container = container;
    }

    @Override
    public View findViewById(int id) {
        return container.getContentView().findViewById(id);
    }

    @Override
    public View getContentView() {
        return container.getContentView();
    }

}
