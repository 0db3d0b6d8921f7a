/*
 * Shows one network's posting state in a row: it inflates post_cell into itself, keeps its child
 * views, and switches between a spinner and a success or failure icon through setStatus, the only
 * method that changes state. Callers fill in the name, image, error text and action image through
 * the setter and getters.
 */
package com.obvara.android.obvara.widgets.post;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvara.android.obvara.R;
import com.obvara.android.obvara.model.NetworkStatus;

public class PostCell extends RelativeLayout implements NetworkStatus {

    private final ImageView statusImage;
    private final ImageView callToaction;
    private final ImageView networkImage;
    private final TextView networkName;
    private final TextView errorMessage;
    private final ProgressBar loadingImage;

    /**
     * Starts as "loading", so a first setStatus("loading") returns early and the views stay as the
     * layout inflated them.
     */
    private String mStatus = "loading";

    public PostCell(Context context) {
        this(context, null);
    }


    public PostCell(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PostCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View view = inflateView(context);

        statusImage = (ImageView) view.findViewById(R.id.networkPostStatus);
        networkImage = (ImageView) view.findViewById(R.id.networkPostImage);
        networkName = (TextView) view.findViewById(R.id.networkPostName);
        loadingImage = (ProgressBar) view.findViewById(R.id.loading);
        errorMessage = (TextView) view.findViewById(R.id.errorPost);
        callToaction = (ImageView) view.findViewById(R.id.callToAction);
    }

    private View inflateView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot true the layout's views become children of this cell and the call
        // returns the cell itself, so the constructor's lookups search those children.
        return inflater.inflate(R.layout.post_cell, this, true);
    }

    public void setName(String name) {
        networkName.setText(name);
    }

    /**
     * Reads the spinner's visibility, not mStatus.
     */
    public boolean isLoading() {
        return loadingImage.getVisibility() == View.VISIBLE;
    }

    /**
     * Repeating the current status does nothing; a string matching none of the three cases changes
     * no view but is still stored, so a later call with that same string is skipped.
     */
    public void setStatus(String status) {
        if (mStatus.equals(status)) {
            return;
        }
        switch (status) {
            case "loading":
                statusImage.setVisibility(GONE);
                loadingImage.setVisibility(VISIBLE);
                break;
            case "fail":
                statusImage.setImageResource(R.drawable.posting_error_icon);
                statusImage.setVisibility(VISIBLE);
                // INVISIBLE keeps the spinner's layout space, while the loading case removes the
                // status icon entirely with GONE.
                loadingImage.setVisibility(INVISIBLE);
                break;
            case "success":
                statusImage.setImageResource(R.drawable.posting_check);
                statusImage.setVisibility(VISIBLE);
                loadingImage.setVisibility(INVISIBLE);
                break;
        }
        mStatus = status;
    }

    public TextView getErrorTextView() {
        return errorMessage;
    }

    public PostCell getStatusImage() {
        return this;
    }

    public ImageView getCallToaction() {
        return callToaction;
    }

    public ImageView getNetworkImage() {
        return networkImage;
    }

    public TextView getNetworkName() {
        return networkName;
    }
}
