/*
 * Shows the Pinterest account in the settings layout shared with Tumblr, with the account's email
 * in the name field. The header title comes from the plugin's network name, and the header icon is
 * the Pinterest logo. Saving and header behaviour come from PinterestTumblrSettingsFragment.
 */
package com.obvara.android.obvara.settings.pinterest;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvara.android.obvara.R;
import com.obvara.android.obvara.model.socialaccounts.PinterestAccount;
import com.obvara.android.obvara.settings.PinterestTumblrSettingsFragment;

/**
 * This Fragment handles Pinterest Settings
 */
public class PinterestSettingsFragment extends PinterestTumblrSettingsFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The shared layout's displayName view receives the email here, not a display name, unlike
        // the Tumblr screen.
        View view = inflater.inflate(R.layout.pinterest_tumblr_settings_fragment, container, false);
        ((TextView) view.findViewById(R.id.displayName)).setText(getSocialAccount().getEmail());
        return view;
    }

    @Override
    public PinterestAccount getSocialAccount() {
        // The cast assumes the base class holds a PinterestAccount in mSocialAccount; any other
        // type would throw ClassCastException.
        return (PinterestAccount) mSocialAccount;
    }

    @Override
    public String getHeaderTitle() {
        // Taken from the plugin, so the title follows whatever name the plugin reports.
        return getMitoPlugin().getNetworkName();
    }

    @Override
    public Drawable getImageDrawable() {
        return getResources().getDrawable(R.drawable.logo_pinterest);
    }

    @Override
    public String getScreenName() {
        return "pinterest_settings";
    }
}
