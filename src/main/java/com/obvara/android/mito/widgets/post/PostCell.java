package com.obvara.android.mito.widgets.post;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvara.android.mito.model.NetworkStatus;
import com.obvara.mito.R;

public class PostCell extends RelativeLayout implements NetworkStatus{

	/** Status image of the cell. */
	private final ImageView statusImage;
	/**
	 * Starts as "loading", so a first setStatus("loading") changes no views and they keep their
	 * layout state.
	 */
	private String mStatus = "loading";

	/** Network image of the cell. */
	private final ImageView networkImage;

	/** Icono de call to action */
	private final ImageView callToaction;

	/** Network name. */
	private final TextView networkName;

	/** Loading view for indetermineted state. */
	private final ProgressBar loadingImage;

	/** Error message. */
	private final TextView errorMessage;

	public PostCell(Context context) {
		this(context, null);
	}

	public PostCell(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PostCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Inflate view
		View v = inflateView(context);

		// Get views
		statusImage = (ImageView) v.findViewById(R.id.networkPostStatus);
		networkImage = (ImageView) v.findViewById(R.id.networkPostImage);
		networkName = (TextView) v.findViewById(R.id.networkPostName);
		loadingImage = (ProgressBar) v.findViewById(R.id.loading);
		errorMessage = (TextView) v.findViewById(R.id.errorPost);

		// Get call to action view
		callToaction = (ImageView) v.findViewById(R.id.callToAction);
	}

	/**
	 * <pre>
	 * Inflate layout for the compound view.
	 * </pre>
	 *
	 * @param context
	 *            {@link Context} from which to get the layout inflater.
	 * @return inflated view.
	 */
	private View inflateView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// attachToRoot is true, so the layout's children are added to this cell and lookups on the
		// returned view find them.
		return inflater.inflate(R.layout.post_cell, this, true);
	}

	/**
	 * <pre>
	 * Sets network image drawable.
	 * </pre>
	 *
	 * @param drawable
	 *            drawable to set.
	 */
	public void setNetworkImage(Drawable drawable) {
		networkImage.setImageDrawable(drawable);
	}

	/**
	 * <pre>
	 * Sets network name.
	 * </pre>
	 *
	 * @param name
	 *            name to set.
	 */
	public void setName(String name) {
		networkName.setText(name);
	}

	/**
	 * <pre>
	 * Answers if we are on loading state in our post cell
	 * </pre>
	 */
	public boolean isLoading() {
		// Follows the progress bar's visibility, not mStatus, so it can differ after a status
		// other than the three known ones.
		return loadingImage.getVisibility()==VISIBLE;
	}

	/**
	 * <pre>
	 * Change post cell status.
	 * </pre>
	 *
	 * @param status
	 *            cell status
	 */
	public void setStatus(String status) {

		// Views are touched only when the status changes, so repeating a status is a no-op. status
		// must not be null, because the equals calls below run on it.
		if( ! mStatus.equals(status) ){

			if (status.equals("success")) {

				statusImage.setImageResource(R.drawable.posting_check);
				statusImage.setVisibility(VISIBLE);
				loadingImage.setVisibility(INVISIBLE);

			} else if (status.equals("fail")) {

				statusImage.setImageResource(R.drawable.posting_error_icon);
				statusImage.setVisibility(VISIBLE);
				loadingImage.setVisibility(INVISIBLE);

			} else if (status.equals("loading")) {

				// The status image is GONE while loading, while the progress bar is only ever made
				// INVISIBLE, so it keeps its space in the layout.
				statusImage.setVisibility(GONE);
				loadingImage.setVisibility(VISIBLE);
			}

			mStatus = status;
		}
	}

	/**
	 * <pre>
	 * Retrieve error textView
	 * </pre>
	 *
	 * @return {@link TextView} for the error message.
	 */
	public TextView getErrorTextView() {
		return errorMessage;
	}

	/**
	 * <pre>
	 * Retrieve call to action view.
	 * </pre>
	 *
	 * @return {@link ImageView} representig call to action.
	 */
	public ImageView getCallToaction() {
		return callToaction;
	}

	/**
	 * <pre>
	 * Returns this cell.
	 * </pre>
	 *
	 * @return this {@link PostCell}.
	 */
	public PostCell getStatusImage() {
		// Returns the cell itself, not statusImage.
		return this;
	}

	/**
	 * <pre>
	 * Returns network image view.
	 * </pre>
	 *
	 * @return {@link ImageView} for the network image.
	 */
	public ImageView getNetworkImage() {
		return networkImage;
	}

	/**
	 * <pre>
	 * Returns network name view.
	 * </pre>
	 *
	 * @return {@link TextView} for the network name.
	 */
	public TextView getNetworkName() {
		return networkName;
	}
}
