/*
 * Shows the Tumblr account in the settings layout shared with Pinterest, filling the name field
 * with the account's display name. The header title is the plugin's network name, and the icon is
 * the Tumblr logo. The remaining behaviour comes from PinterestTumblrSettingsFragment.
 */
package com.obvara.android.obvara.settings.tumblr;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvara.android.obvara.R;
import com.obvara.android.obvara.model.socialaccounts.TumblrAccount;
import com.obvara.android.obvara.settings.PinterestTumblrSettingsFragment;

/**
 * This Fragment handles tumblr Settings
 */
public class TumblrSettingsFragment extends PinterestTumblrSettingsFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Same layout as the Pinterest screen; only the text placed in displayName differs.
        View view = inflater.inflate(R.layout.pinterest_tumblr_settings_fragment, container, false);
        ((TextView) view.findViewById(R.id.displayName)).setText(getSocialAccount().getDisplay_name());
        return view;
    }

    @Override
    public TumblrAccount getSocialAccount() {
        // The cast assumes mSocialAccount is a TumblrAccount.
        return (TumblrAccount) mSocialAccount;
    }

    @Override
    public String getHeaderTitle() {
        // Taken from the plugin, so the title follows whatever name the plugin reports.
        return getMitoPlugin().getNetworkName();
    }

    @Override
    public Drawable getImageDrawable() {
        return getResources().getDrawable(R.drawable.logo_tumblr);
    }

    @Override
    public String getScreenName() {
        return "tumblr_settings";
    }
}
