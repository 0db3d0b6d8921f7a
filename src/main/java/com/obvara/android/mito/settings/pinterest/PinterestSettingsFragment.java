/*
 * Builds the Pinterest settings screen on the shared blogs-and-boards base and shows the account's
 * email in the displayName view. When no board is selected yet, it asks the hosting settings
 * activity to hide its remove-account button. After the base onDone runs, the email is read from
 * the plugin again and shown, if the view still exists. getSelectedPageID reports the selected
 * board's ID, or null when none is chosen.
 */
package com.obvara.android.mito.settings.pinterest;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvara.android.mito.plugins.MitoPluginSettings;
import com.obvara.android.mito.plugins.impl.pinterest.PinterestPlugin;
import com.obvara.android.mito.settings.ChangeBlogsAndBoardsFragment;
import com.obvara.android.mito.settings.MitoPluginSettingsActivity;
import com.obvara.android.mito.settings.headers.HeaderFragment;
import com.obvara.android.mito.settings.headers.HeaderIconActionFragment;
import com.obvara.mito.R;

public class PinterestSettingsFragment extends ChangeBlogsAndBoardsFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pinterest_tumblr_settings_fragment, container, false);

        // The cast requires the plugin to be a PinterestPlugin, otherwise a ClassCastException is
        // thrown here.
        PinterestPlugin.Board selectedBoard = (( PinterestPlugin)getMitoPlugin()).getSelectedBoard();

        if (selectedBoard == null) {
            // The host must be a MitoPluginSettingsActivity for this cast to succeed.
            MitoPluginSettingsActivity activity = (MitoPluginSettingsActivity) getActivity();
            activity.hideRemoveAccountButton();
        }

        MitoPluginSettings pluginSettings = new MitoPluginSettings(getMitoPlugin());
        TextView displayNameTV = (TextView)view.findViewById(R.id.displayName);
        // This layout is shared with Tumblr, but Pinterest fills the displayName view with the
        // email rather than a display name.
        displayNameTV.setText(pluginSettings.getEmail());

        return view;
    }

    @Override
    public void onDone(boolean somethingChanged) {
        // The base handling runs first, so the label shows the plugin settings as they are after
        // it completes.
        super.onDone(somethingChanged);

        // getView() is null once the view is destroyed, and the refresh is then skipped.
        if (getView() != null) {
            MitoPluginSettings pluginSettings = new MitoPluginSettings(getMitoPlugin());
            TextView displayNameTV = (TextView) getView().findViewById(R.id.displayName);
            displayNameTV.setText(pluginSettings.getEmail());
        }
    }

    @Override
    public String getSelectedPageID() {
        PinterestPlugin.Board selectedBoard = (( PinterestPlugin)getMitoPlugin()).getSelectedBoard();

        // A null result means no board has been chosen yet, the same condition that hides the
        // remove-account button.
        return selectedBoard == null ? null : selectedBoard.getBoardID();
    }

    @Override
    protected HeaderFragment getCustomHeaderFragment() {
        return HeaderIconActionFragment.newInstance();
    }

    @Override
    public String getScreenName() {
        return "pinterest_settings";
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
        return getResources().getDrawable(R.drawable.pinterest_custom_logo);
    }
}
