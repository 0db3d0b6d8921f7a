/*
 * Base for one tracked value, which ModelBinder reads with getValue and matches by getId.
 */
package com.obvara.android.mito.util.binder;

public abstract class Binding {

    protected int mViewId;

    public Binding() {
    }

    public Binding(int viewId) {
        mViewId = viewId;
    }

    abstract protected Object getValue(Container container);

    abstract public Object getId();
}
