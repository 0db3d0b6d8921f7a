/*
 * Wheel adapter over a fixed array: the count is the array length, and each item's text is its
 * toString, or null for an index out of range.
 */
package com.obvara.android.obvara.widgets.datetimepicker.adapters;

import android.content.Context;

/**
 * Wheel adapter of the items of an array, shown by their toString.
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

    private final T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        super(context);
        this.items = items;
    }

    @Override
    public CharSequence getItemText(int index) {
        if (index < 0 || index >= items.length) {
            return null;
        }
        return items[index].toString();
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }
}
