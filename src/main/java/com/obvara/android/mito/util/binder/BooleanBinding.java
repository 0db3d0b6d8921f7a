/*
 * Reads a CompoundButton's checked state by view id. ModelBinder compares the result as "true" or
 * "false".
 */
package com.obvara.android.mito.util.binder;

import android.view.View;
import android.widget.CompoundButton;

public class BooleanBinding extends Binding {

    public BooleanBinding(int viewId) {
        super(viewId);
    }

    @Override
    protected Object getValue(Container container) {
        View aView = container.findViewById((Integer) getId());
        return ((CompoundButton) aView).isChecked();
    }

    @Override
    public Object getId() {
        return mViewId;
    }

}
