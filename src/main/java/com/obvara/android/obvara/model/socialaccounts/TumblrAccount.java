/*
 * Tumblr destination account with a cached TumblrPostCustomizations, a custom post fragment and no
 * account preferences. Its localLogout clears stored and profile accounts that share this
 * account's ID and kind, while logoutAccount runs the base-class local logout instead.
 */
package com.obvara.android.obvara.model.socialaccounts;

import android.content.Context;

import com.obvara.android.obvara.UserProfileManager;
import com.obvara.android.obvara.plugins.impl.tumblr.TumblrPostCustomizations;
import com.obvara.android.obvara.plugins.impl.tumblr.ui.TumblrPostFragment;
import com.obvara.android.obvara.plugins.ui.custompost.CustomPostFragment;
import com.obvara.android.obvara.profile.Profile;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TumblrAccount extends SocialAccount {


    public TumblrAccount(Context pContext, String key) {
        super(pContext, key);
    }

    @Override
    public TumblrPostCustomizations getCustomPostCustomization()
    {
        // Created on the first call and returned unchanged afterwards.
        if (mitoNetworkPostCustomizations == null)
        {
            mitoNetworkPostCustomizations = new TumblrPostCustomizations(mContext, this);
        }

        return (TumblrPostCustomizations) mitoNetworkPostCustomizations;
    }

    @Override
    public Class<? extends CustomPostFragment> getCustomPostClass() {
        return TumblrPostFragment.class;
    }

    @Override
    public void localLogout()
    {
        // Matches on group, account ID and kind, so every stored entry for this Tumblr ID in the
        // group is deleted, not only this object.
        socialAccountsDAO.deleteAssociatedAccounts(getGroupID(), getId(), kind);

        // Logout the account from the Profile
        Profile currentProfile = UserProfileManager.getInstance(mContext).getCurrentProfile();

        // The profile is changed only when it belongs to the same group.
        if (currentProfile != null && currentProfile.getGroupID().equals(getGroupID()))
        {
            currentProfile.logoutAccountsWithIdAndKind(getId(), kind);
        }
    }

    @Override
    public void logoutAccount()
    {
        super.localLogout();
    }

    @Override
    protected JSONObject getAccountPreferences() throws JSONException
    {
        return null;
    }

    @Override
    public void overridePreferences(Map<String, Object> pPrefMap)
    {
        //no preferences.
    }

    @Override
    public String getKind() {
        return "tumblr";
    }
}
