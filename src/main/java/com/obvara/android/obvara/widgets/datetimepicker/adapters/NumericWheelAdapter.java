/*
 * Wheel adapter whose item at index i is the number minValue plus i; the setters change the range
 * and notify the registered wheels.
 */
package com.obvara.android.obvara.widgets.datetimepicker.adapters;

import android.content.Context;

/**
 * Wheel adapter of the whole numbers from a minimum to a maximum, both included, optionally
 * formatted with String.format.
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {

    private int minValue;
    private int maxValue;
    private final String format;

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        this(context, minValue, maxValue, null);
    }

    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
        super(context);
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    @Override
    public CharSequence getItemText(int index) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        // With min 1, max 12 and format "%02d", index 0 gives "01" and index 11 gives "12".
        int value = minValue + index;
        return format != null ? String.format(format, value) : Integer.toString(value);
    }

    @Override
    public int getItemsCount() {
        // Both ends are included: 0 to 59 gives 60 items.
        return maxValue - minValue + 1;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
        notifyDataChangedEvent();
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        notifyDataChangedEvent();
    }

    /**
     * Setting both bounds at once sends one change notice instead of two.
     */
    public void setMinAndMax(int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        notifyDataChangedEvent();
    }
}
