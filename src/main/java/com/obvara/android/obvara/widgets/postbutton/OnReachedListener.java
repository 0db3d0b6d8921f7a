/*
 * Callback that RectangleIndicator fires when a drag is released near one edge.
 */
package com.obvara.android.obvara.widgets.postbutton;

public interface OnReachedListener {
    public void onReach(RectangleIndicator indicator);
}
