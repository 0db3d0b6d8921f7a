/*
 * Compound row view that inflates its own layout into this RelativeLayout and hands out the two
 * ImageViews it contains, an image and a status icon, for callers to fill. The one- and
 * two-argument constructors chain to the three-argument one, which inflates the layout before
 * looking up both views, so the final fields are set once during construction.
 */
package com.obvara.android.obvara.ui.myposts.detail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obvara.android.obvara.R;

public class PostNetworkInfoItem extends RelativeLayout {

    private final ImageView networkImage;
    private final ImageView networkStatus;

    public PostNetworkInfoItem(Context context) {
        this(context, null);
    }

    public PostNetworkInfoItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PostNetworkInfoItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        View v = inflateView(context);

        networkImage = (ImageView) v.findViewById(R.id.networkPostImage);
        networkStatus = (ImageView) v.findViewById(R.id.networkPostStatus);
    }

    private View inflateView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // With this view as root and attachToRoot true, the layout's children are added directly
        // under this view and the root is returned, so the findViewById calls search the inflated
        // children.
        return inflater.inflate(R.layout.post_detail_network_info_item, this, true);
    }

    public ImageView getNetworkImage() {
        return networkImage;
    }

    public ImageView getNetworkStatus() {
        return networkStatus;
    }
}
