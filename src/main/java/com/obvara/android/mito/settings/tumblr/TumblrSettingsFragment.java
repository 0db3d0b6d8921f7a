/*
 * Builds the Tumblr settings screen on the shared blogs-and-boards base and shows the account's
 * display name in the displayName view. When no blog is selected yet, it asks the hosting settings
 * activity to hide its remove-account button. After the base onDone runs, the display name is read
 * from the plugin again and shown, if the view still exists. getSelectedPageID reports the
 * selected blog's ID, or null when none is chosen.
 */
package com.obvara.android.mito.settings.tumblr;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvara.android.mito.plugins.MitoPluginSettings;
import com.obvara.android.mito.plugins.impl.tumblr.TumblrPlugin;
import com.obvara.android.mito.settings.ChangeBlogsAndBoardsFragment;
import com.obvara.android.mito.settings.MitoPluginSettingsActivity;
import com.obvara.android.mito.settings.headers.HeaderFragment;
import com.obvara.android.mito.settings.headers.HeaderIconActionFragment;
import com.obvara.mito.R;

public class TumblrSettingsFragment extends ChangeBlogsAndBoardsFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pinterest_tumblr_settings_fragment, container, false);

        // The cast requires the plugin to be a TumblrPlugin, otherwise a ClassCastException is
        // thrown here.
        TumblrPlugin.Blog selectedBlog = ((TumblrPlugin)getMitoPlugin()).getSelectedBlog();

        if (selectedBlog == null) {
            // The host must be a MitoPluginSettingsActivity for this cast to succeed.
            MitoPluginSettingsActivity activity = (MitoPluginSettingsActivity) getActivity();
            activity.hideRemoveAccountButton();
        }

        MitoPluginSettings pluginSettings = new MitoPluginSettings(getMitoPlugin());
        TextView displayNameTV = (TextView)view.findViewById(R.id.displayName);
        // The layout is the one Pinterest uses, but here the view shows the display name rather
        // than the email.
        displayNameTV.setText(pluginSettings.getDisplayName());

        return view;
    }

    @Override
    public void onDone(boolean somethingChanged) {
        // The base handling runs first, so the refreshed label reflects the plugin settings after
        // it completes.
        super.onDone(somethingChanged);

        // getView() is null once the view is destroyed, and the label update is then skipped.
        if (getView() != null) {
            MitoPluginSettings pluginSettings = new MitoPluginSettings(getMitoPlugin());
            TextView displayNameTV = (TextView) getView().findViewById(R.id.displayName);
            displayNameTV.setText(pluginSettings.getDisplayName());
        }
    }

    @Override
    public String getSelectedPageID() {
        TumblrPlugin.Blog selectedBlog = ((TumblrPlugin)getMitoPlugin()).getSelectedBlog();

        // A null result means no blog has been chosen yet, the same condition that hides the
        // remove-account button.
        return selectedBlog == null ? null : selectedBlog.getBlogID();
    }

    @Override
    protected HeaderFragment getCustomHeaderFragment() {
        return HeaderIconActionFragment.newInstance();
    }

    @Override
    public String getScreenName() {
        return "tumblr_settings";
    }

    @Override
    public String getTitle() {
        return getMitoPlugin().getNetworkName();
    }

    @Override
    public void onActionClicked(final View v) {

    }

    @Override
    public int getActionIcon() {
        return 0;
    }

    @Override
    public Drawable getImageDrawable() {
        return getResources().getDrawable(R.drawable.tumblr_custom_logo);
    }
}
