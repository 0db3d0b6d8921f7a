/*
 * Base for wheel adapters that map an index to a text view. A subclass supplies getItemText and
 * the item count. getItem reuses convertView or builds a view, then fills its text view, and
 * getEmptyItem does the same with blank text. Wheels registered as observers are told of changes
 * through notifyDataChangedEvent.
 */
package com.obvara.android.obvara.widgets.datetimepicker.adapters;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Base of the wheel adapters that show one text per item. Each item is the item layout (a plain
 * TextView when none is set) whose text view, found by the item text id or the layout itself,
 * gets getItemText.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

    protected Context context;
    /**
     * 0 means no layout, and then a centred TextView with 20sp text is built.
     */
    private int itemResourceId;
    /**
     * 0 means the item view itself is the text view.
     */
    private int itemTextResourceId;
    private final DataSetObservable observable = new DataSetObservable();

    protected AbstractWheelTextAdapter(Context context) {
        this(context, 0, 0);
    }

    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
        this.context = context;
        itemResourceId = itemResource;
        itemTextResourceId = itemTextResource;
    }

    protected abstract CharSequence getItemText(int index);

    public void setItemResource(int itemResourceId) {
        this.itemResourceId = itemResourceId;
    }

    public void setItemTextResource(int itemTextResourceId) {
        this.itemTextResourceId = itemTextResourceId;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        // Out of range gives null instead of a view; with 5 items, index 5 or -1 returns null.
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        View view = getView(convertView, parent);
        CharSequence text = getItemText(index);
        // A null text is shown as an empty string.
        getTextView(view).setText(text == null ? "" : text);
        return view;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        View view = getView(convertView, parent);
        getTextView(view).setText("");
        return view;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }

    /**
     * Tells the wheels showing this adapter that its items changed.
     */
    protected void notifyDataChangedEvent() {
        observable.notifyChanged();
    }

    private View getView(View convertView, ViewGroup parent) {
        // A recycled view is returned as it is; only its text is replaced by the caller.
        if (convertView != null) {
            return convertView;
        }
        if (itemResourceId == 0) {
            TextView textView = new TextView(context);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(20);
            return textView;
        }
        return LayoutInflater.from(context).inflate(itemResourceId, parent, false);
    }

    private TextView getTextView(View view) {
        // With a text id of 0 the item view is cast directly, so a custom layout without a text id
        // needs a TextView at its root.
        return (TextView) (itemTextResourceId == 0 ? view : view.findViewById(itemTextResourceId));
    }
}
