/*
 * Base for a watched value: subclasses read its current value from a Container and return an
 * identifier from getId.
 */
package com.obvara.android.obvara.util.binder;

public abstract class Binding {

    protected int mViewId;

    public Binding() {
        ;
    }

    public Binding(int viewId) {
        mViewId = viewId;
    }

    /**
     * Devuelve el valor actual del binding.
     */
    protected abstract Object getValue(Container view);


    public abstract Object getId();
}
