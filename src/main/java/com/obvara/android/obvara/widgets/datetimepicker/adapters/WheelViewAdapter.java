package com.obvara.android.obvara.widgets.datetimepicker.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel adapter interface
 */
public interface WheelViewAdapter {
    /**
     * Returns number of items in wheel
     * 
     * @return the items count
     */
    public int getItemsCount();

    /**
     * Returns the view for item on desired position
     * 
     * @param index the item position
     * @param convertView prepared item view, or null
     * @param parent the parent view
     * @return the view for desired position
     */
    public View getItem(int index, View convertView, ViewGroup parent);


    /**
     * Counterpart of getItem for an empty slot; convertView follows the same rule: a prepared view
     * to reuse, or null.
     */
    public View getEmptyItem(View convertView, ViewGroup parent);

    /**
     * Register an observer that is called when changes happen to the data used by this adapter.
     * @param observer the observer to be registered
     */
    public void registerDataSetObserver(DataSetObserver observer);
    
    /**
     * Unregister an observer that is called when changes happen to the data used by this adapter.
     * @param observer the observer to be unregistered
     */
    public void unregisterDataSetObserver(DataSetObserver observer);
}
