/*
 * Describes the Google+ network as a plugin. It reports a fixed kind, name, default order and
 * default icon, logs in through the generic login strategy, and uses a Google+ settings fragment.
 * It creates its GooglePlusPagesPlugin on the first request, passing itself as that plugin's
 * parent. Later requests return the same pages plugin.
 */
package com.obvara.android.obvara.plugins.impl.googleplus;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.obvara.android.obvara.R;
import com.obvara.android.obvara.login.LoginGenericStrategy;
import com.obvara.android.obvara.login.LoginStrategy;
import com.obvara.android.obvara.plugins.MitoPlugin;
import com.obvara.android.obvara.plugins.impl.googlepluspages.GooglePlusPagesPlugin;
import com.obvara.android.obvara.settings.CustomSettingsFragment;
import com.obvara.android.obvara.settings.googleplus.GooglePlusSettingsFragment;

public class GooglePlusPlugin extends MitoPlugin {

    public static final String KIND = "googleplus";
    public static final String NAME = "Google+";
    public static final int DEFAULT_ORDER = 3;
    public static final String ID = "id";
    /**
     * Null until getPagesPlugin is first called; after that, every call returns this same
     * instance.
     */
    private GooglePlusPagesPlugin pagesPlugin;

    public GooglePlusPlugin(Context context) {
        super(context);
    }

    @Override
    public LoginStrategy getLoginStrategy() {
        return new LoginGenericStrategy();
    }

    @Override
    public Class<? extends CustomSettingsFragment> getSettingsFragmentClass() {
        return GooglePlusSettingsFragment.class;
    }

    @Override
    public String kind() {
        return KIND;
    }

    @Override
    public GooglePlusPagesPlugin getPagesPlugin() {
        if (pagesPlugin == null) {
            // Passing this makes the Google+ plugin the pages plugin's parent.
            pagesPlugin = new GooglePlusPagesPlugin(getContext(), this);
        }
        return pagesPlugin;
    }

    @Override
    public int getDefaultOrder() {
        return DEFAULT_ORDER;
    }

    @Override
    public Drawable getPluginDefaultImage() {
        return getContext().getResources().getDrawable(R.drawable.icon_googleplus_blank);
    }

    /**
     * Static twin of getPluginDefaultImage, giving the resource id without needing a Context.
     */
    public static int getPluginDefaultImageId() {
        return R.drawable.icon_googleplus_blank;
    }

    @Override
    public String getNetworkName() {
        return NAME;
    }

    @Override
    public String getPublicNetworkName() {
        return NAME;
    }
}
