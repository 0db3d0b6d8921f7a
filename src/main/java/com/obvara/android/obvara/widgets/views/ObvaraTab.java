/*
 * Tab view inflated from a layout with a label, an image and a highlight strip. In styled
 * attributes, text takes precedence; only when no text is given does the image attribute decide
 * whether the image shows. Selection is stored on the highlight, which is visible only while
 * selected. The label and image mirror that state so their selectors can restyle them.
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

public class ObvaraTab extends RelativeLayout {

    private TextView tabText;
    private View highlight;
    private ImageView tabImage;

    public ObvaraTab(Context context) {
        this(context, null);
    }

    public ObvaraTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = inflateView(context);
        // Child views are looked up before attributes are read, because the attribute branch
        // writes to them.
        prepareView(view);
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.evp_tab);
            // Index 1 is the text and index 0 the image resource. When text is present, the image
            // keeps whatever visibility the layout gives it.
            String textString = typedArray.getString(1);
            if (textString != null) {
                tabText.setText(textString);
            } else {
                tabText.setVisibility(GONE);
                int imageDrawableID = typedArray.getResourceId(0, 0);
                if (imageDrawableID != 0) {
                    tabImage.setImageResource(imageDrawableID);
                    tabImage.setVisibility(VISIBLE);
                } else {
                    tabImage.setVisibility(GONE);
                }
            }
            typedArray.recycle();
        }
    }

    /**
     * Switches the tab to image-only by hiding the label; setTabText does not make the label
     * visible again.
     */
    public void setTabImage(int imgID) {
        tabImage.setVisibility(VISIBLE);
        tabText.setVisibility(GONE);
        tabImage.setImageResource(imgID);
    }

    public void setTabText(String text) {
        tabText.setText(text);
    }

    private View inflateView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.evp_tab_view, this, true);
    }

    private void prepareView(View view) {
        tabText = (TextView) view.findViewById(R.id.tabText);
        highlight = view.findViewById(R.id.highlight);
        tabImage = (ImageView) view.findViewById(R.id.tabImage);
    }

    /**
     * Returns the label text even when the label is hidden, so an image-only tab yields whatever
     * text the layout holds.
     */
    public String getName() {
        return tabText.getText().toString();
    }

    @Override
    public boolean isSelected() {
        return highlight.isSelected();
    }

    @Override
    public void setSelected(boolean selected) {
        // The highlight is GONE when unselected, and its selected flag is what isSelected reads
        // back.
        highlight.setVisibility(selected ? View.VISIBLE : View.GONE);
        highlight.setSelected(selected);
        tabText.setSelected(selected);
        tabImage.setSelected(selected);
    }
}
