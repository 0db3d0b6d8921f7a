/*
 * A compound view for one plugin kind: it inflates a layout holding an icon, a page image and an
 * offline overlay. Clicks on its root are forwarded to stateChangeListener, with the kind as the
 * view's tag. The icon is picked by drawable resource name: the suffix _des marks a deselected
 * icon and _blank marks an icon shown without a page image. updateIcon, showUrlImage and
 * disableImgUrlDrawable rewrite the current name and look it up again. Kind, order and page flag
 * are read by the sorting comparator.
 */
package com.obvara.android.obvara.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.obvara.android.obvara.R;

public class EVPNetworkButton extends RelativeLayout implements View.OnClickListener {
	
	private static final String BLANK = "_blank";
	private static final String DESSELECTED = "_des";
	private ImageView icon_drawable;
	private int imageDrawableID;
	private boolean mEnabled;
	private String imageUrl;
	private ImageView pageImage;
	public View.OnClickListener stateChangeListener;
	private String kind;
	private boolean isPage;
	private ImageView offlineImage;
	private boolean online;
	private int order;
	
	/**
	 * defStyle is ignored; construction is the same as with attrs alone.
	 */
	public EVPNetworkButton(final Context context, final AttributeSet attrs, final int defStyle) {
		this(context, attrs);
	}

	public EVPNetworkButton(final Context context) {
		this(context, null);
	}

	public EVPNetworkButton(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		final View v = inflateView(context);
		// Only with XML attributes are the child views bound here. Buttons built in code must call
		// setupView before setOnline, updateIcon or the image methods, because those use the bound
		// views.
		if (attrs != null) {
			final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.evp_network_button);
			// Index 1 of the evp_network_button styleable; 0 means no icon.
			imageDrawableID = typedArray.getResourceId(1, 0);
			typedArray.recycle();
			prepareView(v);
		}
	}
	
	public void setStateChangeListener(final View.OnClickListener stateChangeListener) {
		this.stateChangeListener = stateChangeListener;
	}

	public void setupView(final Context context, String aKind, final int anImageDrawableID) {
		// The layout was already inflated into this view by the constructor.
		final View v = this;
		this.kind = aKind;
		imageDrawableID = anImageDrawableID;
		prepareView(v);
	}
	
	public boolean isOnline() {
		return online;
	}

	public void setOnline(boolean online) {
		offlineImage.setVisibility(online?GONE:VISIBLE);
		this.online = online;
	}

	/**
	 * Only the flag is stored; the platform enabled state is left unchanged, and isEnabled reads
	 * this flag back.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		mEnabled = enabled;
	}
	
	/**
	 * getResourceName returns the full package:type/entry name, which getIdentifier resolves as
	 * given. Enabled strips _des, so icon_k_des becomes icon_k; disabled appends it once, so
	 * icon_k becomes icon_k_des.
	 */
	public void updateIcon(){
		final Resources resources = getContext().getResources();
		String resourceName = resources.getResourceName(imageDrawableID);
		if(isEnabled()){
			resourceName = resourceName.replace(DESSELECTED, "");
		}else if(!resourceName.contains(DESSELECTED)){
			resourceName+=DESSELECTED;
		}
		imageDrawableID = resources.getIdentifier(resourceName, "drawable", getContext().getPackageName());
		icon_drawable.setImageResource(imageDrawableID);
	}

	private void prepareView(final View v) {
		// An id of 0 leaves icon_drawable unbound, as happens when no drawable with the built name
		// exists.
		if (imageDrawableID != 0) {
			icon_drawable = (ImageView) v.findViewById(R.id.icon_drawable);
			icon_drawable.setImageResource(imageDrawableID);
		}
		pageImage = (ImageView) v.findViewById(R.id.pageImage);
		offlineImage = (ImageView) v.findViewById(R.id.bgrOff);
		v.findViewById(R.id.root).setOnClickListener(this);
	}

	private View inflateView(final Context context) {
		final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return inflater.inflate(R.layout.evp_network_button, this, true);
	}
	
	public void setImgUrl(final String profileUrl){
		imageUrl = profileUrl;
	}
	
	protected void showUrlImage(){
		if(imageUrl!=null){
			final Resources resources = getContext().getResources();
			// Drops _blank, so icon_k_blank_des becomes icon_k_des; that drawable is also passed
			// to AQuery as the fallback image for the URL load.
			String resourceName = resources.getResourceName(imageDrawableID);
			if(resourceName.contains(BLANK))
				resourceName = resourceName.replace(BLANK, "");
			imageDrawableID = resources.getIdentifier(resourceName, "drawable",	getContext().getPackageName());
			AQuery aq = new AQuery(pageImage);
			aq.image(imageUrl, true, true, 0, imageDrawableID);
			icon_drawable.setImageResource(imageDrawableID);
		}
	}
	
	public void disableImgUrlDrawable(){
		imageUrl = null;
		final Resources resources = getContext().getResources();
		String resourceName = resources.getResourceName(imageDrawableID);
		// Inserts _blank before any _des so the suffixes keep their order: icon_k_des becomes
		// icon_k_blank_des, and a name already holding _blank is kept.
		if(!resourceName.contains(BLANK)){
			boolean wasDeselected = resourceName.contains(DESSELECTED);
			resourceName=resourceName.replace(DESSELECTED, "");
			resourceName+=BLANK;
			if(wasDeselected)
				resourceName+=DESSELECTED;
		}
		imageDrawableID = resources.getIdentifier(resourceName, "drawable",	getContext().getPackageName());
		pageImage.setImageDrawable(null);
		icon_drawable.setImageResource(imageDrawableID);
	}

	public String getKind() {
		return kind;
	}
	
	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public boolean isPage() {
		return isPage;
	}

	public void setPage(boolean isPage) {
		this.isPage = isPage;
	}

	@Override
	public boolean isEnabled() {
		return mEnabled;
	}

	@Override
	public void onClick(final View v) {
		if (stateChangeListener != null) {
			// The tag lets one shared listener tell which plugin kind was tapped.
			v.setTag(this.kind);
			stateChangeListener.onClick(v);
		}
	}

}
