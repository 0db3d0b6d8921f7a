/*
 * Pinterest destination account that accepts a post only when it carries a photo or a
 * YouTube-search video and its texts fit in 500 characters. Its post customization is created on
 * first use and cached. Logging out removes stored and profile accounts that share this account's
 * ID and kind.
 */
package com.obvara.android.obvara.model.socialaccounts;

import android.content.Context;

import com.obvara.android.obvara.UserProfileManager;
import com.obvara.android.obvara.plugins.impl.pinterest.PinterestPostCustomizations;
import com.obvara.android.obvara.plugins.impl.pinterest.ui.PinterestPostFragment;
import com.obvara.android.obvara.plugins.ui.custompost.CustomPostFragment;
import com.obvara.android.obvara.post.MediaObject;
import com.obvara.android.obvara.post.MitoNetworkPostCustomizations;
import com.obvara.android.obvara.post.PostObject;
import com.obvara.android.obvara.profile.Profile;

import java.util.Map;

import org.json.JSONObject;

public class PinterestAccount extends SocialAccount{


    public PinterestAccount(Context pContext, String key) {
        super(pContext, key);
    }

    @Override
    public boolean canHandlePostObject(PostObject pPostObject)
    {
        boolean canHandle = super.canHandlePostObject(pPostObject);

        if(!canHandle)
        {
            return  canHandle;
        }

        // Allowed media are a local photo, an internet photo, or an internet video whose source is
        // YouTube search; a post with only other media, or none, is refused.
        if(!pPostObject.hasMediaOfType(MediaObject.MediaType.LOCAL_PHOTO.name())
                && !pPostObject.hasMediaOfType(MediaObject.MediaType.INTERNET_PHOTO.name())
                && !pPostObject.hasMediaOfTypeAndSource(MediaObject.MediaType.INTERNET_VIDEO.name(), MediaObject.MediaSource.YOUTUBE_SEARCH))
        {
            return false;
        }

        MitoNetworkPostCustomizations customizations = getCustomPostCustomization();

        // Both the custom text (if any) and the default text must fit in 500 characters
        if(customizations != null && customizations.getCustomPostText() != null &&
                customizations.getCustomPostText().length() > 500)
        {
            return false;
        }

        if(pPostObject.getDefaultText().length() > 500)
        {
            return false;
        }

        return true;
    }

    @Override
    public PinterestPostCustomizations getCustomPostCustomization()
    {
        // Created on the first call and reused by later calls.
        if (mitoNetworkPostCustomizations == null)
        {
            mitoNetworkPostCustomizations = new PinterestPostCustomizations(mContext, this);
        }

        return (PinterestPostCustomizations) mitoNetworkPostCustomizations;
    }

    @Override
    public Class<? extends CustomPostFragment> getCustomPostClass() {
        return PinterestPostFragment.class;
    }

    @Override
    public void localLogout()
    {
        // Matches on group, account ID and kind, so every stored entry for this Pinterest ID in
        // the group is deleted, not only this object.
        socialAccountsDAO.deleteAssociatedAccounts(getGroupID(), getId(), kind);

        // Logout the account from the Profile
        Profile currentProfile = UserProfileManager.getInstance(mContext).getCurrentProfile();

        if (currentProfile != null && currentProfile.getGroupID().equals(getGroupID()))
        {
            currentProfile.logoutAccountsWithIdAndKind(getId(), kind);
        }
    }

    @Override
    public void logoutAccount()
    {
        // Runs the base-class localLogout, not the override above.
        super.localLogout();
    }

    @Override
    protected JSONObject getAccountPreferences()
    {
        return null;
    }

    @Override
    public void overridePreferences(Map<String, Object> pPrefMap) {
        //no preferences.
    }

    @Override
    public String getKind() {
        return "pinterest";
    }
}
