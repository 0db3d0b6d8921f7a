/*
 * Reads the checked state of a CompoundButton found by view id, and uses that same id as its
 * identifier.
 */
package com.obvara.android.obvara.util.binder;

import android.widget.CompoundButton;

public class BooleanBinding extends Binding {

    public BooleanBinding(int viewId) {
        super(viewId);
    }


    protected Object getValue(Container view) {
        // getId returns mViewId boxed as an Integer, hence the cast back.
        Object value = ((CompoundButton) view
                .findViewById((Integer) getId())).isChecked();
        return value;
    }

    @Override
    public Object getId() {
        return mViewId;
    }
}
