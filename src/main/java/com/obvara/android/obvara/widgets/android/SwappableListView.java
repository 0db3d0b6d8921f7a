package com.obvara.android.obvara.widgets.android;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ListView;

import java.util.List;

/**
 * A ListView whose rows can be dragged to a new place while edit mode is on. The list given to
 * setListViewList is the adapter's own list: it is reordered as a row passes over its neighbours.
 */
public class SwappableListView extends ListView {

    /**
     * Told when a drag starts and when the finger is lifted.
     */
    public interface OnMoveListener {
        void onMoveStart();

        void onMoveStop();
    }

    private List<?> listViewList;
    private boolean editMode;
    private int draggedPosition = INVALID_POSITION;
    private OnMoveListener onMoveListener;

    public SwappableListView(Context context) {
        super(context);
    }

    public void setListViewList(List<?> list) {
        listViewList = list;
    }

    public void setEditMode(boolean enabled) {
        editMode = enabled;
    }

    public void setOnMoveListener(OnMoveListener listener) {
        onMoveListener = listener;
    }

    /**
     * Forgets the row being dragged, once the gesture or the edit mode is over.
     */
    public void touchEventsEnded() {
        draggedPosition = INVALID_POSITION;
    }

    /**
     * In edit mode every touch is taken: a touch on a row starts dragging it, each move swaps it
     * with the row under the finger, and lifting the finger ends the drag.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!editMode || listViewList == null) {
            return super.onTouchEvent(ev);
        }
        int position = pointToPosition((int) ev.getX(), (int) ev.getY());
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (position != INVALID_POSITION) {
                    draggedPosition = position;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    if (onMoveListener != null) onMoveListener.onMoveStart();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (draggedPosition != INVALID_POSITION && position != INVALID_POSITION
                        && position != draggedPosition) {
                    moveItem(draggedPosition, position);
                    draggedPosition = position;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (draggedPosition != INVALID_POSITION && onMoveListener != null) {
                    onMoveListener.onMoveStop();
                }
                touchEventsEnded();
                break;
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    private void moveItem(int from, int to) {
        List<Object> list = (List<Object>) listViewList;
        list.add(to, list.remove(from));
        invalidateViews();
    }
}
