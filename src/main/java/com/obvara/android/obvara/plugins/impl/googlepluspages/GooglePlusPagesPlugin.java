/*
 * Registers Google+ Pages as its own plugin kind, built on a parent Google+ plugin. It reports a
 * fixed name, icon and order, marks itself as a pages plugin, and forwards old-version user
 * queries to the parent given to its constructor. It has no settings fragment or login strategy of
 * its own and returns null for both.
 */
package com.obvara.android.obvara.plugins.impl.googlepluspages;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.obvara.android.obvara.R;
import com.obvara.android.obvara.login.LoginStrategy;
import com.obvara.android.obvara.plugins.MitoPlugin;
import com.obvara.android.obvara.plugins.impl.googleplus.GooglePlusPlugin;
import com.obvara.android.obvara.settings.CustomSettingsFragment;

public class GooglePlusPagesPlugin extends MitoPlugin {

    /**
     * Identifier returned by kind(); distinct from the parent Google+ plugin's KIND.
     */
    public static final String KIND = "googlepluspages";

    public static final String NAME = "Google+ Pages";
    public static final int DEFAULT_ORDER = 3;

    /**
     * Parent returned by getParentPlugin; both old-version lookups delegate to it, so it must not
     * be null.
     */
    private final GooglePlusPlugin mGooglePlusPlugin;

    public GooglePlusPagesPlugin(Context context, GooglePlusPlugin googlePlusPlugin) {
        super(context);
        mGooglePlusPlugin = googlePlusPlugin;
    }

    @Override
    public boolean isPagesPlugin() {
        return true;
    }

    @Override
    public String getNetworkName() {
        return NAME;
    }

    @Override
    public String getPublicNetworkName() {
        return NAME;
    }

    /**
     * Static so callers can get the icon id without an instance; getPluginDefaultImage resolves
     * the same drawable.
     */
    public static int getPluginDefaultImageId() {
        return R.drawable.icon_googleplus_blank;
    }

    @Override
    public Drawable getPluginDefaultImage() {
        // Loads the icon through the plugin's context each call rather than caching it.
        return getContext().getResources().getDrawable(R.drawable.icon_googleplus_blank);
    }

    @Override
    public Class<? extends CustomSettingsFragment> getSettingsFragmentClass() {
        return null;
    }

    @Override
    public LoginStrategy getLoginStrategy() {
        return null;
    }

    @Override
    public int getDefaultOrder() {
        return DEFAULT_ORDER;
    }

    @Override
    public String kind() {
        return KIND;
    }

    @Override
    public MitoPlugin getParentPlugin() {
        return mGooglePlusPlugin;
    }

    @Override
    public boolean hasOldVersionUserInformation() {
        return getParentPlugin().hasOldVersionUserInformation();
    }

    @Override
    public String getOldVersionUserDisplayName() {
        return getParentPlugin().getOldVersionUserDisplayName();
    }
}
