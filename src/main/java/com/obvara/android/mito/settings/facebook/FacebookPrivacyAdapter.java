/*
 * Feeds the selectable-item list a fixed three-row list of Facebook privacy levels. Each row
 * position maps to one enum value, and each row shows that value's localized label.
 */
package com.obvara.android.mito.settings.facebook;

import android.content.Context;

import com.obvara.android.mito.plugins.impl.facebook.FacebookPlugin;
import com.obvara.android.mito.settings.SelectableItemAdapter;

/**
 * SelectableItemAdapter used in the facebook privacy fragment
 * @see com.obvara.android.mito.settings.PrivacyFragment
 *
 */
public class FacebookPrivacyAdapter extends SelectableItemAdapter<FacebookPlugin.FacebookPrivacy> {

	public FacebookPrivacyAdapter(Context context, String kind) {
		super(context, kind);
	
	}

	@Override
	public int getCount() {
		// Fixed at three because getItem can return only three distinct values.
		return 3;
	}

	@Override
	public FacebookPlugin.FacebookPrivacy getItem(int position) {
		// Position 0 maps to EVERYONE and 1 to ALL_FRIENDS. Any other position, which within
		// getCount can only be 2, falls through to SELF.
		return position == 0 ? FacebookPlugin.FacebookPrivacy.EVERYONE
				: position == 1 ? FacebookPlugin.FacebookPrivacy.ALL_FRIENDS : FacebookPlugin.FacebookPrivacy.SELF;
	}

	@Override
	protected void setText(ItemHolder holder, FacebookPlugin.FacebookPrivacy item) {
		// The label comes from a string resource id looked up per enum value, not from the enum
		// name.
		holder.name.setText(FacebookPlugin.FacebookPrivacy.getLocalizedPrivacyResourceId(item));
		
	}
}
