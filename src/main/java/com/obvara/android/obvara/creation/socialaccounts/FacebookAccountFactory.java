/*
 * Turns a Facebook entry of a group's raw JSON into a FacebookAccount plus the page accounts it
 * exposes, and stores them through accountsDAO. buildAccountFromJson fills the profile fields and
 * hands the raw pages array to the account. createAccountsInDB then asks the account for its
 * selected pages and persists those before the profile itself.
 */
package com.obvara.android.obvara.creation.socialaccounts;

import android.content.Context;

import com.obvara.android.obvara.model.Group;
import com.obvara.android.obvara.model.socialaccounts.FacebookAccount;
import com.obvara.android.obvara.model.socialaccounts.SocialAccount;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookAccountFactory extends SocialAccountFactory {

    public FacebookAccountFactory(Context context){
        super(context, "facebook");
    }


    @Override
    public List<SocialAccount> createAccountsInDB(JSONObject groupRaw, Group group) throws JSONException {
        boolean isSelected = groupRaw.optBoolean("selected");
        boolean isGroup = groupRaw.optBoolean("isGroupAccount", true);



        List<SocialAccount> toReturnAccounts = null;
        // Either an id or the selected flag is enough to enter; a selected entry without an id
        // makes getString("id") throw JSONException.
        if(groupRaw.has("id") || isSelected){

            if(group.isADefaultGroup()){
                isGroup = true;
            }

            toReturnAccounts = new ArrayList<>();
            FacebookAccount account = buildAccountFromJson(groupRaw, group.getGroupID());
            account.setSelected(isSelected);
            // Each selected page is saved and returned even when the profile account itself is not
            // kept.
            List<SocialAccount> pages = account.getSelectedPages();

            for(SocialAccount page : pages){
                toReturnAccounts.add(page);
                accountsDAO.createOrUpdateAccount(page);
            }

            // The profile is kept when it is selected for this group or when at least one page is;
            // e.g. an unselected profile with two selected pages returns three accounts, pages
            // first.
            if((isSelected && isGroup) || pages.size() > 0){
                toReturnAccounts.add(account);
                accountsDAO.createOrUpdateAccount(account);
            }


        }
        // Null when the entry has neither an id nor the selected flag; otherwise a list that may
        // be empty.
        return toReturnAccounts;
    }

    @Override
    public FacebookAccount buildAccountFromJson(JSONObject accountRaw, String groupId) throws JSONException {
        String id = accountRaw.getString("id");
        String email = accountRaw.getString("email");
        // user_name and display_name are optional here and become "" when missing; the other
        // string keys are required.
        String userName = accountRaw.optString("user_name");
        String displayName = accountRaw.optString("display_name");
        String profileImageUrl = accountRaw.getString("profile_image_url");
        int order = accountRaw.optInt("order");
        String pageId = id;

        String key = SocialAccount.generateKey(groupId, id, pageId, mKind);
        FacebookAccount account = getSocialAccountObject(mAppContext, key);
        account.setId(id);
        account.setPageID(pageId);
        account.setGroupID(groupId);
        account.setDisplay_name(displayName);
        account.setOrderInSettings(order);


        //We set the email as settings display name; first and last names are left null
        if(email != null){
            account.setSettings_display_name(email);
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
    public FacebookAccount getSocialAccountObject(Context context, String key) {
        return new FacebookAccount(context, key);
    }

}
