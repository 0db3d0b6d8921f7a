/*
 * Describes the Pinterest network to the plugin framework: a kind key, display name, ordering
 * slot, icon, login strategy and settings screen. It also carries the post length cap that
 * PinterestPostFragment reads. Each override returns a constant or a new object, so no state is
 * held beyond the context passed to the base class.
 */
package com.obvara.android.obvara.plugins.impl.pinterest;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.obvara.android.obvara.R;
import com.obvara.android.obvara.login.LoginGenericStrategy;
import com.obvara.android.obvara.login.LoginStrategy;
import com.obvara.android.obvara.plugins.MitoPlugin;
import com.obvara.android.obvara.settings.pinterest.PinterestSettingsFragment;

public class PinterestPlugin extends MitoPlugin {

    public final static String KIND = "pinterest";

    public final static String NAME = "Pinterest";

    public final static int DEFAULT_ORDER = 4;

    /**
     * Character cap for a Pinterest post; PinterestPostFragment passes it to the text length
     * counter as its maximum.
     */
    public final static int MAX_POST_SIZE = 500;

    public PinterestPlugin(Context context) {
        super(context);
    }

    @Override
    public LoginStrategy getLoginStrategy() {
        // A new strategy object is built on each call rather than shared.
        return new LoginGenericStrategy();
    }

    @Override
    public String getNetworkName() {
        return NAME;
    }

    @Override
    public String getPublicNetworkName() {
        // Returns null rather than NAME, so callers of this plugin must cope with a missing public
        // name.
        return null;
    }

    @Override
    public String kind() {
        return KIND;
    }

    /**
     * Static form of the icon id, usable without a plugin instance; it names the same drawable as
     * getPluginDefaultImage, so change both together.
     */
    public static int getPluginDefaultImageId() {
        return R.drawable.icon_pinterest_blank;
    }

    @Override
    public Drawable getPluginDefaultImage() {
        return getContext().getResources().getDrawable(R.drawable.icon_pinterest_blank);
    }

    @Override
    public int getDefaultOrder() {
        return DEFAULT_ORDER;
    }

    @Override
    public Class getSettingsFragmentClass() {
        return PinterestSettingsFragment.class;
    }
}
