/*
 * Base for accounts that own sub-pages, keeping a JSON array of page entries under the "pages" key
 * of account storage. getSelectedPages turns the selected entries into separate SocialAccount
 * objects of the pages plugin's kind, each sharing this account's group and ID. localLogout
 * removes this account, its stored page accounts and their logins in the current profile.
 * Subclasses supply the activity class used for changing pages.
 */
package com.obvara.android.obvara.model.socialaccounts;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.obvara.android.obvara.MitoEngine;
import com.obvara.android.obvara.UserProfileManager;
import com.obvara.android.obvara.creation.socialaccounts.SocialAccountFactory;
import com.obvara.android.obvara.dao.GroupsDAO;
import com.obvara.android.obvara.model.Group;
import com.obvara.android.obvara.plugins.MitoPlugin;
import com.obvara.android.obvara.profile.Profile;
import com.obvara.android.obvara.settings.ChangePageActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class PagesAccount extends SocialAccount
{
    public PagesAccount(Context pContext, String pKey){
        super(pContext, pKey);
    }

    /**
     * Each entry is read with opt accessors, so a missing id, name or logo becomes an empty
     * string, a missing order becomes 0 and a missing flag becomes false. An entry without
     * "selected" is therefore never returned. A JSONException skips only that entry, and with no
     * stored array the list is empty.
     */
    public List<SocialAccount> getSelectedPages()
    {
        List<SocialAccount> selectedPages = new ArrayList<>();

        JSONArray pages = getPagesArray();

        if(pages != null)
        {
            GroupsDAO gdao = new GroupsDAO(mContext);
            Group currentGroup = gdao.getGroupByID(getGroupID());

            for(int i=0; i < pages.length(); i++)
            {
                try
                {
                    JSONObject page = (JSONObject) pages.get(i);
                    String pageID = page.optString("id");
                    String name = page.optString("name");
                    String logo = page.optString("logo");
                    int order = page.optInt("order");
                    boolean selected = page.optBoolean("selected");
                    boolean isGroupAccount = page.optBoolean("isGroupAccount");

                    //Only add groupless accounts (created in default groups) or account that were "forced" to that group.
                    if(selected && (isGroupAccount || currentGroup.isADefaultGroup()))
                    {
                        String kindToCreate = MitoEngine.getInstance(mContext).getPluginByKind(kind).getPagesPlugin().kind();
                        // The key combines this account's group and ID with the page ID and the
                        // page kind, so each page gets its own account object.
                        SocialAccount tmpAccount = SocialAccountFactory.createFactory(mContext, kindToCreate).getSocialAccountObject(mContext, SocialAccount.generateKey(groupID, id, pageID, kindToCreate));
                        tmpAccount.setId(id);
                        tmpAccount.setPageID(pageID);
                        tmpAccount.setGroupID(groupID);
                        tmpAccount.setDisplay_name(name);
                        tmpAccount.setProfileImageURL(logo);
                        tmpAccount.setSettings_display_name(name);
                        tmpAccount.setOrderInSettings(order);
                        selectedPages.add(tmpAccount);
                    }
                }
                catch (JSONException e)
                {
                    Crashlytics.getInstance().core.logException(e);
                    Log.e("OBVARA ANDROID ", "Caught Exception", e);
                }
            }
        }

        return selectedPages;
    }

    public List<SocialAccount> getProfileAssociatedPages()
    {
        // Delegates to the current profile instead of reading the stored pages array.
        return UserProfileManager.getInstance(mContext).getCurrentProfile().getAssociatedPages(this);
    }

    @Override
    public void localLogout() {

        MitoPlugin plugin = MitoEngine.getInstance(mContext).getPluginByKind(kind);
        // The account row is deleted first, then the page accounts stored under the same group and
        // account ID with the pages plugin's kind.
        socialAccountsDAO.deleteAccount(this);

        // Delete the fan pages associated with this account
        socialAccountsDAO.deleteAssociatedAccounts(getGroupID(), getId(), plugin.getPagesPlugin().kind());

        // Logout the account & all associated pages from the Profile
        Profile currentProfile = UserProfileManager.getInstance(mContext).getCurrentProfile();

        // Profile logins are changed only when the current profile belongs to this account's
        // group; otherwise only stored data is removed.
        if (currentProfile != null && currentProfile.getGroupID().equals(getGroupID()))
        {
            currentProfile.logoutAccount(this);

            for(SocialAccount associated : getProfileAssociatedPages())
            {
                currentProfile.logoutAccount(associated);
            }
        }
    }

    public boolean hasPages()
    {
        JSONArray pages = getJsonArrayForKey("pages");

        // True only for a stored, non-empty array; a missing key and [] both give false.
        return pages != null && pages.length() > 0;
    }

    @Override
    public boolean kindHasPages() {
        return true;
    }

    public JSONArray getPagesArray()
    {
        return getJsonArrayForKey("pages");
    }

    public void setPages(JSONArray pages)
    {
        setValueForKey("pages", pages);
    }

    public abstract Class<? extends ChangePageActivity> getChangePageActivityClass();
}
