/*
 * An ArrayAdapter that passes its context and resource id to the superclass and stores the
 * context. It adds no behaviour of its own.
 */
package com.obvara.android.obvara.widgets;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

public class ImagePickerViewAdapter extends ArrayAdapter{
    private Context context;
    private int layoutResourceId;
    private ArrayList data = new ArrayList();

    public ImagePickerViewAdapter(Context context, int resource) {
        super(context, resource);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }

}
