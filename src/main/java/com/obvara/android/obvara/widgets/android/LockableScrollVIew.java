package com.obvara.android.obvara.widgets.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView whose scrolling can be switched off. While it is disabled, it neither scrolls nor
 * takes touches away from its children.
 */
public class LockableScrollVIew extends ScrollView {

    private boolean mScrollable = true;

    public LockableScrollVIew(Context context) {
        super(context);
    }

    public LockableScrollVIew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LockableScrollVIew(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScrollingEnabled(boolean enabled) {
        mScrollable = enabled;
    }

    public boolean isScrollable() {
        return mScrollable;
    }

    /**
     * When scrolling is disabled, the down event is declined by returning false, so the rest of
     * that gesture is not delivered to this view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // if we can scroll pass the event to the superclass
                if (mScrollable) return super.onTouchEvent(ev);
                // only continue to handle the touch event if scrolling enabled
                return mScrollable; // mScrollable is always false at this point
            default:
                return super.onTouchEvent(ev);
        }
    }

    /**
     * Returning false leaves touches with the child views instead of claiming them for a scroll.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Don't do anything with intercepted touch events if
        // we are not scrollable
        return mScrollable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public int computeVerticalScrollExtent() {
        return super.computeVerticalScrollExtent();
    }
}
