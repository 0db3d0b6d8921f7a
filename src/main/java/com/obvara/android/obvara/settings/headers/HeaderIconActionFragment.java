/*
 * Builds a header with a background image and an optional clickable action icon, with no done
 * button. Both come from the host set through setParent, which must happen before onCreateView,
 * and icon clicks go to the host's onActionClicked.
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

public class HeaderIconActionFragment extends HeaderFragment {



	public static HeaderIconActionFragment newInstance() {
		return new HeaderIconActionFragment();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.header_icon_action_fragment, container, false);
		// A zero resource id means no icon, so no drawable is loaded.
		int actionIcon = hostFragment.getActionIcon();
		Drawable actionIconDrawable = null;
		if(actionIcon != 0) {
			actionIconDrawable = getResources().getDrawable(actionIcon);
		}

		ImageView imageIcon = (ImageView)v.findViewById(R.id.action_header_icon_action_fragment);
		ImageView backgroundImage = (ImageView)v.findViewById(R.id.image_header_icon_action_fragment);
		// A null host drawable keeps the layout's default background image.
		if(hostFragment.getImageDrawable() != null) {
			backgroundImage.setImageDrawable(hostFragment.getImageDrawable());
		}
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hostFragment.onActionClicked(v);
			}
		};
		// Without an icon the ImageView is left as laid out and has no click listener.
		if(actionIconDrawable != null) {
			imageIcon.setImageDrawable(actionIconDrawable);
			imageIcon.setSelected(true);
			imageIcon.setOnClickListener(onClickListener);
		}

		return v;
	}

}
