/*
 * Declares a single update callback that takes no arguments and returns nothing.
 */
package com.obvara.android.obvara.widgets;

public interface Observer {
    void update();
}
