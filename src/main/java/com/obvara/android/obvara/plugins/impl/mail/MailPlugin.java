/*
 * Describes the email network to the plugin framework: its kind key, names, default position,
 * icon, login strategy and settings screen. Every getter returns a constant or a freshly built
 * object. No state is kept beyond the context handed to the superclass.
 */
package com.obvara.android.obvara.plugins.impl.mail;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.obvara.android.obvara.R;
import com.obvara.android.obvara.login.LoginStrategy;
import com.obvara.android.obvara.login.MailLoginStrategy;
import com.obvara.android.obvara.plugins.MitoPlugin;
import com.obvara.android.obvara.settings.CustomSettingsFragment;
import com.obvara.android.obvara.settings.email.EmailSettingsFragment;

public class MailPlugin extends MitoPlugin {

	public static final String NAME = "Mail";
	public static final String KIND = "email";
	public static final int DEFAULT_ORDER = 8;
	/*******************************************************************************************************************
	 *
	 * 								PUBLIC API
	 *
     *******************************************************************************************************************/

	public MailPlugin(Context context) {
		super(context);
	}

	/*******************************************************************************************************************
	 *
	 * 								ABSTRACT METHOD IMPLEMENTATION
	 *
	 *******************************************************************************************************************/

	@Override
	public LoginStrategy getLoginStrategy() {
		// A new strategy object is created on each call rather than shared.
		return new MailLoginStrategy();
	}

	@Override
	public Class<? extends CustomSettingsFragment> getSettingsFragmentClass() {
		return EmailSettingsFragment.class;
	}

	@Override
	public Drawable getPluginDefaultImage() {
		// Resolves, through the plugin's context, the same drawable whose id
		// getPluginDefaultImageId returns.
		return getContext().getResources().getDrawable(R.drawable.icon_email_blank);
	}

	@Override
	public String kind() {
		return KIND;
	}

	@Override
	public String getNetworkName() {
		return NAME;
	}

	@Override
	public String getPublicNetworkName() {
		// The public name and the internal network name are the same "Mail" string.
		return NAME;
	}

	@Override
	public int getDefaultOrder() {
		return DEFAULT_ORDER;
	}


	@Override
	public boolean hasOldVersionUserInformation() {
		// Mail accounts report no user information from an older app version, and the matching
		// display name getter returns null.
		return false;
	}

	@Override
	public String getOldVersionUserDisplayName() {
		return null;
	}

	/**
	 * Needs no plugin instance, unlike getPluginDefaultImage, and names the same drawable.
	 */
	public static int getPluginDefaultImageId() {
		return R.drawable.icon_email_blank;
	}

}
