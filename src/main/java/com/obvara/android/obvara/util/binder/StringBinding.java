/*
 * Reads a named property of the receptor through ReflectionUtils each time getValue runs, ignoring
 * the Container; the property name serves as the identifier.
 */
package com.obvara.android.obvara.util.binder;

import com.obvara.android.obvara.util.reflection.ReflectionUtils;

public class StringBinding extends Binding {
    private final Object mReceptor;
    private final String mPropertyName;

    public StringBinding(Object receptor, String name) {
        mReceptor = receptor;
        mPropertyName = name;
    }

    public String getPropertyName() {
        return mPropertyName;
    }

    @Override
    protected Object getValue(Container view) {
        return ReflectionUtils.getProperty(mReceptor, mPropertyName);
    }

    @Override
    public Object getId() {
        // A String id never equals the Integer ids of view bindings.
        return mPropertyName;
    }
}
