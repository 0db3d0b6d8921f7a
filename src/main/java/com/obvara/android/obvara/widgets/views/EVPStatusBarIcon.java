/*
 * Compound icon view inflated from a layout that holds an image and an optional count label.
 * Styled attributes supply the drawable, whether the count may ever show (default false) and
 * whether clicks toggle selection (default true). The selected state is kept on the inner image
 * rather than on this layout, so isSelected and setSelected delegate to it.
 */
package com.obvara.android.obvara.widgets.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvara.android.obvara.R;

public class EVPStatusBarIcon extends RelativeLayout implements View.OnClickListener {

    private int imageDrawableID;
    private TextView countView;
    private boolean countEnabled;
    private boolean selectable;
    private ImageView iconImage;

    public EVPStatusBarIcon(Context context) {
        this(context, null);
    }

    public EVPStatusBarIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout is inflated before attributes are read. prepareView runs only when attributes
        // exist, so a view built with the one-argument constructor has neither iconImage nor
        // countView assigned.
        View view = inflateView(context);
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.evp_status_icon);
            // Reads by styleable index: 2 is the drawable resource (0 if absent), 0 enables the
            // count and 1 makes clicks toggle selection.
            imageDrawableID = typedArray.getResourceId(2, 0);
            countEnabled = typedArray.getBoolean(0, false);
            selectable = typedArray.getBoolean(1, true);
            typedArray.recycle();
            prepareView(view);
        }

    }

    private View inflateView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.evp_status_icon, this, true);
    }

    @Override
    public boolean isSelected() {
        return iconImage.isSelected();
    }

    @Override
    public void setSelected(boolean selected) {
        iconImage.setSelected(selected);
    }

    /**
     * Shows or hides the count label, but returns at once when the count attribute was false, so
     * such icons never show a count.
     */
    public void setSelectedCount(boolean selected) {
        if (!countEnabled) {
            return;
        }

        if (selected) {
            countView.setVisibility(View.VISIBLE);
        } else {
            countView.setVisibility(View.GONE);
        }
    }

    private void prepareView(View view) {
        if (imageDrawableID != 0) {
            // The image view is looked up only when a drawable was given, so iconImage stays null
            // otherwise.
            iconImage = (ImageView) view.findViewById(R.id.icon);
            iconImage.setImageResource(imageDrawableID);
        }
        countView = (TextView) view.findViewById(R.id.count);
    }

    public ImageView getIconImage() {
        return iconImage;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public boolean isShowingCount() {
        return countView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onClick(View v) {
        // Flips the image's selected state, and only for selectable icons.
        if (selectable) {
            setSelected(!iconImage.isSelected());
        }
    }
}
