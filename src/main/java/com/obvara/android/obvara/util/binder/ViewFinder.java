package com.obvara.android.obvara.util.binder;

import android.view.View;

public interface ViewFinder {

    /**
     * Busca una vista por su id.
     */
    View findViewById(int id);
}
