/*
 * Reads the current text of a TextView, found by view id, and returns it as a String; the id is
 * its identifier.
 */
package com.obvara.android.obvara.util.binder;

import android.widget.TextView;

public class TextViewBinding extends Binding {

    public TextViewBinding(int viewId) {
        super(viewId);
    }

    @Override
    protected Object getValue(Container view) {
        // toString turns the CharSequence into a String so it compares by content.
        Object value = ((TextView) view
                .findViewById(mViewId)).getText().toString();
        return value;
    }

    @Override
    public Object getId() {
        return mViewId;
    }

}
