/*
 * Describes the Facebook Pages network as a plugin that sits under the FacebookPlugin passed in at
 * construction. It reports a fixed kind, name, default order and icon, marks itself as a pages
 * plugin, and logs in through FacebookPagesLoginStrategy. It has no settings fragment. It stores
 * no old-version user data of its own: both old-version lookups are forwarded to the parent
 * plugin.
 */
package com.obvara.android.obvara.plugins.impl.facebookpages;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.obvara.android.obvara.R;
import com.obvara.android.obvara.login.LoginStrategy;
import com.obvara.android.obvara.plugins.MitoPlugin;
import com.obvara.android.obvara.plugins.impl.facebook.FacebookPlugin;
import com.obvara.android.obvara.settings.CustomSettingsFragment;

public class FacebookPagesPlugin extends MitoPlugin {

    public static final String KIND = "facebookpages";
    public static final String NAME = "Facebook Pages";
    public static final int DEFAULT_ORDER = 1;
    /**
     * Returned as the parent plugin. The login strategy reads this parent's kind, and the
     * old-version lookups call it directly, so a null here fails those calls with a
     * NullPointerException.
     */
    private final FacebookPlugin mFacebookPlugin;

    public FacebookPagesPlugin(Context context, FacebookPlugin facebookPlugin) {
        super(context);
        mFacebookPlugin = facebookPlugin;
    }

    @Override
    public boolean isPagesPlugin() {
        return true;
    }

    @Override
    public LoginStrategy getLoginStrategy() {
        return new FacebookPagesLoginStrategy();
    }

    @Override
    public Class<? extends CustomSettingsFragment> getSettingsFragmentClass() {
        // No settings screen exists for this network, so callers get null instead of a fragment
        // class.
        return null;
    }

    @Override
    public String kind() {
        return KIND;
    }

    @Override
    public MitoPlugin getParentPlugin() {
        return mFacebookPlugin;
    }

    @Override
    public int getDefaultOrder() {
        return DEFAULT_ORDER;
    }

    @Override
    public boolean hasOldVersionUserInformation() {
        return getParentPlugin().hasOldVersionUserInformation();
    }

    @Override
    public Drawable getPluginDefaultImage() {
        return getContext().getResources().getDrawable(R.drawable.icon_facebook_blank);
    }

    /**
     * Static, so the icon's resource id can be had without a plugin instance or a Context.
     */
    public static int getPluginDefaultImageId() {
        return R.drawable.icon_facebook_blank;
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
    public String getOldVersionUserDisplayName() {
        return getParentPlugin().getOldVersionUserDisplayName();
    }
}
