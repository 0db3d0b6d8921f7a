/*
 * Declares a single update method for objects that can refresh themselves.
 */
package com.obvara.android.obvara.widgets;

public  interface Updateable {
    public abstract void update();
}
