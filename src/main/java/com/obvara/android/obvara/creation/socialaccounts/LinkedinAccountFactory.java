/*
 * Turns a LinkedIn profile entry of a group's raw JSON into a LinkedinAccount plus its selected
 * page accounts, persisting them through accountsDAO. buildAccountFromJson fills the profile and
 * attaches the raw pages array. createAccountsInDB stores the selected pages before deciding
 * whether the profile itself is kept.
 */
package com.obvara.android.obvara.creation.socialaccounts;

import android.content.Context;
import android.text.TextUtils;

import com.obvara.android.obvara.model.Group;
import com.obvara.android.obvara.model.socialaccounts.LinkedinAccount;
import com.obvara.android.obvara.model.socialaccounts.SocialAccount;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LinkedinAccountFactory extends SocialAccountFactory {

    public LinkedinAccountFactory(Context context){
        super(context, "linkedin");
    }

    @Override
    public List<SocialAccount> createAccountsInDB(JSONObject groupRaw, Group group) throws JSONException {
        boolean isSelected = groupRaw.optBoolean("selected");
        boolean isGroup = groupRaw.optBoolean("isGroupAccount", true);

        List<SocialAccount> toReturnAccounts = null;

        // Entered with an id or the selected flag; since id is read with getString, a selected
        // entry lacking an id throws JSONException out of this method.
        if(groupRaw.has("id") || isSelected){
            if(group.isADefaultGroup()){
                isGroup = true;
            }

            toReturnAccounts = new ArrayList<>();
            LinkedinAccount linkedinProfileAccount = buildAccountFromJson(groupRaw, group.getGroupID());
            // The selected flag is set from isGroup, which is forced true for default groups.
            linkedinProfileAccount.setSelected(isGroup);
            List<SocialAccount> pages = linkedinProfileAccount.getSelectedPages();

            for(SocialAccount page : pages){
                toReturnAccounts.add(page);
                accountsDAO.createOrUpdateAccount(page);
            }

            // The profile is stored when selected for this group or when any page is; otherwise
            // only pages are returned, and the list may be empty but not null.
            if((isSelected && isGroup) || pages.size() > 0){
                toReturnAccounts.add(linkedinProfileAccount);
                accountsDAO.createOrUpdateAccount(linkedinProfileAccount);
            }


        }
        return toReturnAccounts;
    }

    @Override
    public LinkedinAccount buildAccountFromJson(JSONObject accountRaw, String groupId) throws JSONException {
        // All five string keys are required, so a missing one throws JSONException; only order
        // falls back to 0.
        String id = accountRaw.getString("id");
        String email = accountRaw.getString("email");
        String userName = accountRaw.getString("user_name");
        String displayName = accountRaw.getString("display_name");
        String profileImageUrl = accountRaw.getString("profile_image_url");
        int order = accountRaw.optInt("order");
        String pageId = id;


        String key = SocialAccount.generateKey(groupId, id, pageId, mKind);
        LinkedinAccount account = getSocialAccountObject(mAppContext, key);
        account.setId(id);
        account.setPageID(pageId);
        account.setGroupID(groupId);
        account.setDisplay_name(displayName);
        account.setOrderInSettings(order);

        // The settings label prefers the user name and falls back to the display name when it is
        // null or empty.
        if(!TextUtils.isEmpty(userName)){
            account.setSettings_display_name(userName);
        }else{
            account.setSettings_display_name(displayName);
        }
        account.setUser_name(userName);
        account.setEmail(email);
        account.setFirst_name(null);
        account.setLastName(null);
        account.setProfileImageURL(profileImageUrl);

        JSONArray pagesJsonArray = accountRaw.optJSONArray("pages");
        account.setPages(pagesJsonArray);

        return account;
    }

    @Override
    public LinkedinAccount getSocialAccountObject(Context context, String key) {
        return new LinkedinAccount(context, key);
    }

}
