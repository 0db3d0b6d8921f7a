/*
 * Describes Facebook as a network plugin and defines the privacy levels a Facebook post can carry.
 * Besides fixed names, kind, order, icon, login strategy and settings screen, it owns one
 * FacebookPagesPlugin. That plugin is built on first request and receives this plugin, so pages
 * share the same context. The privacy enum maps each level to a localized label resource.
 */
package com.obvara.android.obvara.plugins.impl.facebook;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.obvara.android.obvara.R;
import com.obvara.android.obvara.login.FacebookLoginStrategy;
import com.obvara.android.obvara.login.LoginStrategy;
import com.obvara.android.obvara.plugins.MitoPlugin;
import com.obvara.android.obvara.plugins.impl.facebookpages.FacebookPagesPlugin;
import com.obvara.android.obvara.settings.CustomSettingsFragment;
import com.obvara.android.obvara.settings.facebook.FacebookSettingsFragment;

public class FacebookPlugin extends MitoPlugin {

    /**
     * The constant names are compared against privacy strings elsewhere through name(), so
     * renaming a constant changes the stored and compared values.
     */
    public enum FacebookPrivacy {
        EVERYONE,
        ALL_FRIENDS,
        SELF;

        /**
         * ALL_FRIENDS reaches the default branch and gets the friends label; a null argument
         * throws NullPointerException because a switch on an enum dereferences it.
         */
        public static int getLocalizedPrivacyResourceId(FacebookPrivacy privacy) {
            switch (privacy) {
                case EVERYONE:
                    return R.string.everyone;
                case SELF:
                    return R.string.only_me;
                default:
                    return R.string.friends;
            }
        }
    }

    public static final String NAME = "Facebook";

    public static final String KIND = "facebook";

    public static final int DEFAULT_ORDER = 1;

    /**
     * ALL_FRIENDS is the level used when no other privacy preference is given.
     */
    public static final FacebookPrivacy DEFAULT_PRIVACY_PREF = FacebookPrivacy.ALL_FRIENDS;

    /**
     * Must name the same drawable that getPluginDefaultImage loads, so both paths show the same
     * icon.
     */
    public static int getPluginDefaultImageId() {
        return R.drawable.icon_facebook_blank;
    }

    /**
     * Null until getPagesPlugin is first called.
     */
    private FacebookPagesPlugin pagesPlugin;

    public FacebookPlugin(Context context) {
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
        // A new FacebookLoginStrategy is built on each call rather than shared.
        return new FacebookLoginStrategy();
    }

    @Override
    public int getDefaultOrder() {
        return DEFAULT_ORDER;
    }

    @Override
    public FacebookPagesPlugin getPagesPlugin() {
        // Lazy creation means every later call returns the same FacebookPagesPlugin instance for
        // this plugin.
        if (pagesPlugin == null) {
            pagesPlugin = new FacebookPagesPlugin(getContext(), this);
        }

        return pagesPlugin;
    }

    @Override
    public Drawable getPluginDefaultImage() {
        return getContext().getResources().getDrawable(R.drawable.icon_facebook_blank);
    }

    @Override
    public Class<? extends CustomSettingsFragment> getSettingsFragmentClass() {
        return FacebookSettingsFragment.class;
    }
}
