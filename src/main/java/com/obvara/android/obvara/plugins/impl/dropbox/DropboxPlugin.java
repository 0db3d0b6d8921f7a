/*
 * Describes Dropbox as a network plugin: it returns fixed names, a kind string, a default position
 * and a blank icon, and it names the login strategy and settings screen used for this network.
 * Every method returns a constant or builds a fresh object, so the plugin keeps no state beyond
 * the context passed to its parent.
 */
package com.obvara.android.obvara.plugins.impl.dropbox;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.obvara.android.obvara.R;
import com.obvara.android.obvara.login.LoginStrategy;
import com.obvara.android.obvara.login.LoginWebViewStrategy;
import com.obvara.android.obvara.plugins.MitoPlugin;
import com.obvara.android.obvara.settings.CustomSettingsFragment;
import com.obvara.android.obvara.settings.dropbox.DropboxSettingsFragment;

public class DropboxPlugin extends MitoPlugin {
    public static final String NAME = "Dropbox";

    public static final String KIND = "dropbox";

    public static final int DEFAULT_ORDER = 7;

    /**
     * Static form of the icon id, usable without an instance; it must stay equal to the drawable
     * loaded in getPluginDefaultImage.
     */
    public static int getPluginDefaultImageId() {
        return R.drawable.icon_dropbox_blank;
    }

    public DropboxPlugin(Context context) {
        super(context);
    }

    @Override
    public String kind() {
        return KIND;
    }

    @Override
    public String getPublicNetworkName() {
        return NAME;
    }

    @Override
    public String getNetworkName() {
        return NAME;
    }

    @Override
    public LoginStrategy getLoginStrategy() {
        // A new web-view login strategy is built on every call, so callers never share one
        // strategy object.
        return new LoginWebViewStrategy();
    }

    @Override
    public int getDefaultOrder() {
        return DEFAULT_ORDER;
    }

    @Override
    public Drawable getPluginDefaultImage() {
        // Loads the drawable through the plugin's context on each call, so it needs the context
        // given at construction.
        return getContext().getResources().getDrawable(R.drawable.icon_dropbox_blank);
    }

    @Override
    public Class<? extends CustomSettingsFragment> getSettingsFragmentClass() {
        return DropboxSettingsFragment.class;
    }
}
