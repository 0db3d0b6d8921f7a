/*
 * Builds a header with a done button and an optional action icon, taking the icon resource and
 * background drawable from the host set through setParent. Clicks on the done button and on the
 * icon both go to the host's onActionClicked, so hostFragment must be set before onCreateView.
 */
package com.obvara.android.obvara.settings.headers;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obvara.android.obvara.R;

public class HeaderDoneActionFragment extends HeaderDoneFragment {


	public static HeaderDoneActionFragment newInstance() {
		return new HeaderDoneActionFragment();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.header_action_fragment, container, false);
		// A zero resource id means no icon: the ImageView then keeps its layout content and gets
		// no click listener.
		int actionIcon = hostFragment.getActionIcon();
		Drawable actionIconDrawable = null;
		if (actionIcon != 0) {
			actionIconDrawable = getResources().getDrawable(actionIcon);
		}
		ImageView imageIcon = (ImageView)v.findViewById(R.id.action_header_icon_action_fragment);
		// Fills the inherited doneButton, so showDoneButton and onChange act on this view.
		doneButton = v.findViewById(R.id.doneAction);
		ImageView backgroundImage = (ImageView)v.findViewById(R.id.image_header_icon_action_fragment);
		// A null drawable leaves the layout's background image in place.
		if(hostFragment.getImageDrawable() != null) {
			backgroundImage.setImageDrawable(hostFragment.getImageDrawable());
		}
		// A single listener serves the done button and the icon, so the host cannot tell them
		// apart except by the View passed in.
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hostFragment.onActionClicked(v);
			}
		};

		doneButton.setOnClickListener(onClickListener);
		if (actionIconDrawable != null) {
			imageIcon.setImageDrawable(actionIconDrawable);
			imageIcon.setSelected(true);
			imageIcon.setOnClickListener(onClickListener);
		}
		return v;
	}




}
