/*
 * Defines the LinkedIn network plugin: its kind, display names, default order, icon, a web-view
 * login strategy and its settings fragment. The first call to getPagesPlugin creates a companion
 * company-pages plugin that holds a reference back to this one. The static helpers convert in both
 * directions between LinkedinPrivacy enum names and the string keys stored on posts. Any input
 * that does not match the connections-only value falls to the everyone side in both directions.
 */
package com.obvara.android.obvara.plugins.impl.linkedin;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.obvara.android.obvara.R;
import com.obvara.android.obvara.login.LoginStrategy;
import com.obvara.android.obvara.login.LoginWebViewStrategy;
import com.obvara.android.obvara.plugins.MitoPlugin;
import com.obvara.android.obvara.plugins.impl.linkedinpages.LinkedInPagesPlugin;
import com.obvara.android.obvara.settings.CustomSettingsFragment;
import com.obvara.android.obvara.settings.linkedin.LinkedInSettingsFragment;

public class LinkedInPlugin extends MitoPlugin {
    public static final int DEFAULT_ORDER = 6;
    public static final String KIND = "linkedin";
    public static final String NAME = "LinkedIn";
    /**
     * LinkedInPostFragment uses this as the limit of its text length counter.
     */
    public static final int MAX_POST_SIZE = 700;

    /**
     * Privacy assumed when nothing else has been chosen.
     */
    public static final LinkedinPrivacy DEFAULT_PRIVACY_PREF = LinkedinPrivacy.CONNECTIONS_ONLY;
    /**
     * String keys that getPrivacyKey returns and getNameForKey reads, as opposed to the enum
     * names.
     */
    private static final String EVERYONE_PRIVACY_KEY = "anyone";
    private static final String CONNECTIONS_ONLY_PRIVACY_KEY = "connections-only";

    private LinkedInPagesPlugin pagesPlugin;

    public LinkedInPlugin(Context context) {
        super(context);
    }


    @Override
    public LinkedInPagesPlugin getPagesPlugin() {
        // The pages plugin is created on the first call and the same instance is returned
        // afterwards for this plugin.
        if (pagesPlugin == null) {
            pagesPlugin = new LinkedInPagesPlugin(getContext(), this);
        }

        return pagesPlugin;
    }

    @Override
    public LoginStrategy getLoginStrategy() {
        // Each call returns a new strategy instance.
        return new LoginWebViewStrategy();
    }

    @Override
    public Drawable getPluginDefaultImage() {
        return getContext().getResources().getDrawable(
                LinkedInPlugin.getPluginDefaultImageId());
    }

    @Override
    public Class<?extends CustomSettingsFragment> getSettingsFragmentClass() {
        return LinkedInSettingsFragment.class;
    }

    public static int getPluginDefaultImageId() {
        return R.drawable.icon_linkedin_blank;
    }

    @Override
    public int getDefaultOrder() {
        return DEFAULT_ORDER;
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

    /**
     * Only the exact name "CONNECTIONS_ONLY" gives "connections-only". "EVERYONE", an unknown name
     * or an empty name all give "anyone". A null argument throws NullPointerException.
     */
    public static String getPrivacyKey(String privacyName) {
        return (privacyName.equals(LinkedinPrivacy.CONNECTIONS_ONLY.name())) ?
                CONNECTIONS_ONLY_PRIVACY_KEY : EVERYONE_PRIVACY_KEY;
    }

    /**
     * This is the inverse of getPrivacyKey: "connections-only" gives "CONNECTIONS_ONLY" and any
     * other key gives "EVERYONE". Null throws NullPointerException.
     */
    public static String getNameForKey(String privacyKey) {
        return (privacyKey.equals(CONNECTIONS_ONLY_PRIVACY_KEY)) ?
                LinkedinPrivacy.CONNECTIONS_ONLY.name() : LinkedinPrivacy.EVERYONE.name();
    }

    public enum LinkedinPrivacy {
        EVERYONE,
        CONNECTIONS_ONLY;

        /**
         * A switch on a null argument throws NullPointerException, and any non-connections value
         * falls through to the everyone string.
         */
        public static int getLocalizedPrivacyResourceId(LinkedinPrivacy privacy) {
            switch (privacy) {
                case CONNECTIONS_ONLY:
                    return R.string.only_connections;

                case EVERYONE:
                default:
                    return R.string.everyone;
            }
        }

    }
}
