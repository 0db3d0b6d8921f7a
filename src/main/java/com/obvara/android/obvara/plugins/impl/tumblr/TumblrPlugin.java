/*
 * Describes the Tumblr network to the plugin framework: kind key, display name, which also serves
 * as the public name, ordering slot, icon and settings screen. Login goes through a web view
 * strategy. Each method returns a constant or a new object, so no state is kept beyond the base
 * class context.
 */
package com.obvara.android.obvara.plugins.impl.tumblr;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.obvara.android.obvara.R;
import com.obvara.android.obvara.login.LoginStrategy;
import com.obvara.android.obvara.login.LoginWebViewStrategy;
import com.obvara.android.obvara.plugins.MitoPlugin;
import com.obvara.android.obvara.settings.CustomSettingsFragment;
import com.obvara.android.obvara.settings.tumblr.TumblrSettingsFragment;

public class TumblrPlugin extends MitoPlugin {

    public final static String KIND = "tumblr";

    public final static String NAME = "Tumblr";

    /**
     * Ordering slot among plugins; Twitter uses 2 and Pinterest 4.
     */
    public final static int DEFAULT_ORDER = 5;

    public TumblrPlugin(Context context) {
        super(context);
    }

    @Override
    public LoginStrategy getLoginStrategy() {
        // A new web view login strategy is created on every call.
        return new LoginWebViewStrategy();
    }

    @Override
    public String getNetworkName() {
        return NAME;
    }

    @Override
    public String getPublicNetworkName() {
        return NAME;
    }

    @Override
    public String kind() {
        return KIND;
    }

    @Override
    public Class<? extends CustomSettingsFragment> getSettingsFragmentClass() {
        // The settings screen class is typed to CustomSettingsFragment, so only subclasses of it
        // can be returned.
        return TumblrSettingsFragment.class;
    }

    /**
     * Static icon id that names the same drawable as getPluginDefaultImage; keep the two in step.
     */
    public static int getPluginDefaultImageId() {
        return R.drawable.icon_tumblr_blank;
    }

    @Override
    public Drawable getPluginDefaultImage() {
        return getContext().getResources().getDrawable(R.drawable.icon_tumblr_blank);
    }

    @Override
    public int getDefaultOrder() {
        return DEFAULT_ORDER;
    }
}
