package com.obvara.android.obvara.widgets.datetimepicker.adapters;

import android.content.Context;

/**
 * Numeric Wheel adapter.
 */
public class Numeric5WheelAdapter extends AbstractWheelTextAdapter {


    /** The default max value */
    public static final int DEFAULT_MAX_VALUE = 9;

    /** The default min value */
    private static final int DEFAULT_MIN_VALUE = 0;

    // Values
    protected int minValue;
    protected int maxValue;

    // format
    private String format;

    /**

     * Default constructor

     */

    public Numeric5WheelAdapter(Context context) {

        this(context, DEFAULT_MIN_VALUE, DEFAULT_MAX_VALUE);

    }

    /**
     * Constructor

     * @param minValue the wheel min value

     * @param maxValue the wheel max value

     */

    public Numeric5WheelAdapter(Context context, int minValue, int maxValue) {

        this(context, minValue, maxValue, null);

    }

    /**
     * Constructor

     * @param minValue the wheel min value

     * @param maxValue the wheel max value

     * @param format the format string

     */

    public Numeric5WheelAdapter(Context context, int minValue, int maxValue, String format) {

        super(context);

        this.minValue = minValue;

        this.maxValue = maxValue;

        this.format = format;

    }


    @Override

    public CharSequence getItemText(int index) {

        if (index >= 0 && index < getItemsCount()) {

            // Items step by 5 from minValue; with minValue 0, index 3 shows 15.
            int value = minValue + index * 5;

            return format != null ? String.format(format, value) : Integer.toString(value);

        }

        // Indexes outside 0..count-1 yield null rather than throwing.
        return null;

    }

    @Override

    public int getItemsCount() {

        // The span is divided by 5 and truncated: 0..59 gives 60 / 5 = 12 items (0 to 55). A span
        // under 5 gives no items.
        return (maxValue - minValue + 1) / 5;

    }

    public void setMinAndMax(int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        // Observers are notified so a wheel showing this adapter re-reads count and texts.
        notifyDataChangedEvent();
    }
}
