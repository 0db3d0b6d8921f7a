/*
 * ListView that ignores requests to become GONE while it holds no items, so an empty list keeps
 * its current visibility. Every other request, and GONE once items exist, passes to ListView.
 */
package com.obvara.android.obvara.widgets.android;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class EmptyListView extends ListView {

    public EmptyListView(Context context) {
        super(context);
    }

    public EmptyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmptyListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public EmptyListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void setVisibility(int visibility) {
        // The item count is checked at call time, so a GONE request only takes effect if items are
        // present when it is made.
        if (visibility == View.GONE && getCount() == 0) {
            return;
        } else{
            super.setVisibility(visibility);
        }
    }
}
