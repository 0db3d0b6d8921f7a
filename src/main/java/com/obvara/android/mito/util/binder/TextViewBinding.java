/*
 * Returns the current text of the TextView with the stored id. ModelBinder compares it with the
 * text captured at registration.
 */
package com.obvara.android.mito.util.binder;

import android.view.View;
import android.widget.TextView;

public class TextViewBinding extends Binding {

    public TextViewBinding(int viewId) {
        super(viewId);
    }

    @Override
    protected Object getValue(Container container) {
        View aView = container.findViewById(mViewId);
        TextView textView = (TextView) aView;
        return textView.getText().toString();
    }

    @Override
    public Object getId() {
        return mViewId;
    }

}
