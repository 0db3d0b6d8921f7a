package com.obvara.android.obvara.widgets.datetimepicker.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.obvara.android.obvara.widgets.datetimepicker.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel showing the adapter's current item in the middle with its neighbours above and
 * below. Dragging moves the current item one step per item height; a cyclic wheel wraps around
 * its ends.
 */
public class WheelView extends LinearLayout {

    private static final int VISIBLE_ITEMS = 5;

    private WheelViewAdapter viewAdapter;
    private int currentItem;
    private boolean cyclic;
    private float lastY;
    private float offset;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            int count = getItemsCount();
            if (currentItem >= count) {
                currentItem = Math.max(0, count - 1);
            }
            rebuildItems();
        }
    };

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        if (viewAdapter != null) {
            viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        viewAdapter = adapter;
        if (viewAdapter != null) {
            viewAdapter.registerDataSetObserver(dataObserver);
        }
        removeAllViews();
        rebuildItems();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * Selects the item and tells the changing listeners if it differs from the current one. On a
     * cyclic wheel the index wraps around; otherwise an index out of range is ignored. The change
     * is shown at once, animated or not.
     */
    public void setCurrentItem(int index, boolean animated) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        if (cyclic) {
            index = ((index % count) + count) % count;
        } else if (index < 0 || index >= count) {
            return;
        }
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            rebuildItems();
            for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
                listener.onChanged(this, old, currentItem);
            }
        }
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        rebuildItems();
    }

    private int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    /**
     * Binds one child per visible row, reusing the children, with the current item in the middle
     * row and rows outside a non-cyclic range left empty.
     */
    private void rebuildItems() {
        if (viewAdapter == null) {
            return;
        }
        int count = getItemsCount();
        int half = VISIBLE_ITEMS / 2;
        for (int row = 0; row < VISIBLE_ITEMS; row++) {
            int index = currentItem - half + row;
            if (cyclic && count > 0) {
                index = ((index % count) + count) % count;
            }
            View old = row < getChildCount() ? getChildAt(row) : null;
            View item = index >= 0 && index < count
                    ? viewAdapter.getItem(index, old, this) : viewAdapter.getEmptyItem(old, this);
            if (item != old) {
                if (old != null) {
                    removeViewAt(row);
                }
                addView(item, row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            item.setAlpha(row == half ? 1f : 0.4f);
            item.setTranslationY(offset);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                scrollByOffset();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                offset = 0;
                rebuildItems();
                break;
        }
        return true;
    }

    /**
     * Each half item height dragged moves the current item by one: down shows earlier items, up
     * later ones. At the ends of a non-cyclic wheel the drag stops.
     */
    private void scrollByOffset() {
        float itemHeight = getHeight() / (float) VISIBLE_ITEMS;
        if (itemHeight <= 0) {
            return;
        }
        while (Math.abs(offset) > itemHeight / 2) {
            int step = offset > 0 ? -1 : 1;
            int next = currentItem + step;
            if (!cyclic && (next < 0 || next >= getItemsCount())) {
                offset = 0;
                break;
            }
            offset += step * itemHeight;
            setCurrentItem(next);
        }
        rebuildItems();
    }
}
