/*
 * Tracks a named property of an object, reading it through ReflectionUtils each time getValue
 * runs. The container is not used. The property name is the id, so ModelBinder's duplicate check
 * matches by name.
 */
package com.obvara.android.mito.util.binder;

import com.obvara.android.mito.util.reflection.ReflectionUtils;

public class StringBinding extends Binding {

    private final Object mReceptor;
    private final String mPropertyName;

    public StringBinding(Object receptor, String propertyName) {
        this.mReceptor = receptor;
        this.mPropertyName = propertyName;
    }

    public String getPropertyName() {
        return mPropertyName;
    }

    @Override
    protected Object getValue(Container container) {
        return ReflectionUtils.getProperty(mReceptor, mPropertyName);
    }

    @Override
    public Object getId() {
        return mPropertyName;
    }
}
