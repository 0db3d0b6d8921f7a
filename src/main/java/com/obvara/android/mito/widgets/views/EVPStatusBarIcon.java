/*
 * Icon view that inflates its own layout and reads its drawable, count-badge flag and
 * selectability from XML attributes. The inner image view holds the selection state. Changing the
 * selection also shows or hides the count text when counting is enabled, and clicks flip the
 * selection only while the icon is selectable.
 */
package com.obvara.android.mito.widgets.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvara.mito.R;

public class EVPStatusBarIcon extends RelativeLayout implements View.OnClickListener {

    private ImageView iconImage;
    private TextView countView;

    private int imageDrawableID;
    private boolean countEnabled;
    private boolean selectable;

    public EVPStatusBarIcon(final Context context) {
        this(context, null);
    }

    public EVPStatusBarIcon(Context context, AttributeSet attrs) {
        super(context, attrs);

        View v = inflateView(context);

        // prepareView, which assigns both view fields, runs only when attributes are supplied.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.evp_status_icon);
            // Indices 0 to 2 follow the evp_status_icon styleable. The defaults are no drawable,
            // no count badge and selectable.
            imageDrawableID = a.getResourceId(0, 0);
            countEnabled = a.getBoolean(1, false);
            selectable = a.getBoolean(2, true);
            a.recycle();
            prepareView(v);
        }
    }

    private View inflateView(Context context) {
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.evp_status_icon, this, true);

    }

    @Override
    public boolean isSelected() {
        return iconImage.isSelected();
    }

    @Override
    public void setSelected(boolean enabled) {
        iconImage.setSelected(enabled);

        // With counting disabled, the count view keeps whatever visibility the layout gave it.
        if(countEnabled) {
            if (enabled) {
                countView.setVisibility(VISIBLE);
            } else {
                countView.setVisibility(GONE);
            }
        }
    }

    private void prepareView(View v) {
        // A zero resource id means no drawable attribute was given, so the icon view is neither
        // looked up nor assigned.
        if (imageDrawableID != 0) {
            iconImage = (ImageView) v.findViewById(R.id.icon);
            iconImage.setImageResource(imageDrawableID);
        }

        countView = (TextView) v.findViewById(R.id.count);
    }

    public ImageView getIconImage() {
        return iconImage;
    }

    @Override
    public void onClick(View view) {
        if(selectable){
            setSelected(!iconImage.isSelected());
        }
    }
}
