/*
 * Plugin for LinkedIn company pages, created by LinkedInPlugin with a reference back to it. It
 * reports itself as a pages plugin and forwards old-version user information queries to that
 * parent. It has its own kind, name and icon. It returns null for both its login strategy and its
 * settings fragment class, so callers must handle those nulls.
 */
package com.obvara.android.obvara.plugins.impl.linkedinpages;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.obvara.android.obvara.R;
import com.obvara.android.obvara.login.LoginStrategy;
import com.obvara.android.obvara.model.socialaccounts.SocialAccount;
import com.obvara.android.obvara.plugins.MitoPlugin;
import com.obvara.android.obvara.plugins.impl.linkedin.LinkedInPlugin;

import java.util.List;

import org.json.JSONArray;

public class LinkedInPagesPlugin extends MitoPlugin {
    /**
     * Same default order value, 6, as the parent LinkedIn plugin.
     */
    public static final int DEFAULT_ORDER = 6;
    public static final String KIND = "linkedinpages";
    public static final String NAME = "LinkedIn Companies";
    /**
     * Parent set at construction; getParentPlugin returns it and the old-version queries use it.
     */
    private final LinkedInPlugin mLinkedInPlugin;

    public LinkedInPagesPlugin(Context context, LinkedInPlugin parent) {
        super(context);
        mLinkedInPlugin = parent;
    }

    @Override
    public Drawable getPluginDefaultImage() {
        return getContext().getResources().getDrawable(
                LinkedInPagesPlugin.getPluginDefaultImageId());
    }

    @Override
    public MitoPlugin getParentPlugin() {
        return mLinkedInPlugin;
    }

    @Override
    public boolean hasOldVersionUserInformation() {
        // Answered by the parent LinkedIn plugin rather than by this plugin.
        return getParentPlugin().hasOldVersionUserInformation();
    }

    @Override
    public String getOldVersionUserDisplayName() {
        return getParentPlugin().getOldVersionUserDisplayName();
    }

    public static int getPluginDefaultImageId() {
        return R.drawable.icon_linkedinpages_blank;
    }


    @Override
    public int getDefaultOrder() {
        return DEFAULT_ORDER;
    }

    @Override
    public LoginStrategy getLoginStrategy() {
        // No login strategy of its own.
        return null;
    }

    @Override
    public String getNetworkName() { return NAME; }

    @Override
    public String getPublicNetworkName() { return NAME; }

    @Override
    public Class getSettingsFragmentClass() {
        // No settings screen; callers receive null.
        return null;
    }

    @Override
    public boolean isPagesPlugin() {
        return true;
    }

    @Override
    public String kind() {
        return KIND;
    }

    /**
     * Returns null for any arguments.
     */
    public List<SocialAccount> overrideAccountsSetup(JSONArray socialAccounts, String parentKind) {
        return null;
    }
}
