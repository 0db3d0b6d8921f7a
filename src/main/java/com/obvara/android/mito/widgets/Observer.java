/*
 * Declares a single no-argument update callback, the value type of Observable's observer map.
 */
package com.obvara.android.mito.widgets;

public interface Observer {
    public void update();

}
