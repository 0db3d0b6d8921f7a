/*
 * Base class for header buttons. It inflates a shared layout holding an icon, reads an optional
 * drawable from styled attributes and keeps an integer order that subclasses set and callers read.
 * Subclasses supply the click action, the state and image refreshes, and whether they stand for an
 * account. The name constants are the prefix and suffixes that subclasses join into drawable
 * resource names.
 */
package com.obvara.android.obvara.widgets.views.header;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.ui.NetworkImageView;
import com.obvara.android.obvara.R;

abstract public class EVPButton extends RelativeLayout {

    /**
     * Names are built as ICON plus kind, then BLANK when there is no profile picture, then DES
     * when the account is not in use.
     */
    public static final String BLANK = "_blank";
    public static final String DES = "_des";
    public static final String ICON = "icon_";

    protected ImageView icon_drawable;
    protected int imageDrawableID;
    protected NetworkImageView pageImage;
    /**
     * Stays 0 until setOrder is called.
     */
    private int mOrder;

    public EVPButton(Context context) {
        this(context, null);
    }

    public EVPButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EVPButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View view = inflateView(context);
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.evp_network_button);
            // Index 0 is the drawable, and 0 means none was set.
            imageDrawableID = typedArray.getResourceId(0, 0);
            typedArray.recycle();
        }
        // Runs after the attribute read because prepareView uses imageDrawableID. It is called
        // from this constructor, so an override runs before the subclass's field initializers, and
        // a subclass field with an initializer would be overwritten after prepareView set it.
        prepareView(view);
    }

    protected void prepareView(View view) {
        icon_drawable = (ImageView) view.findViewById(R.id.icon_drawable);
        if (imageDrawableID != 0) {
            icon_drawable.setImageResource(imageDrawableID);
        }
    }

    private View inflateView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.evp_header_button, this, true);
    }


    public int getOrder() {
        return mOrder;
    }

    public void setOrder(int order) {
        mOrder = order;
    }

    public abstract boolean isLoggedButton();

    public abstract void updateState();

    public abstract void updateImage();

    public abstract void onClick();
}
