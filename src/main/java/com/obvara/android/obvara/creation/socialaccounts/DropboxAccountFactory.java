/*
 * Turns one Dropbox entry of a group's raw JSON into a DropboxAccount and stores it through
 * accountsDAO. createAccountsInDB decides whether the entry qualifies, buildAccountFromJson fills
 * the fields, and getSocialAccountObject supplies the empty object for the computed key.
 */
package com.obvara.android.obvara.creation.socialaccounts;

import android.content.Context;

import com.obvara.android.obvara.model.Group;
import com.obvara.android.obvara.model.socialaccounts.DropboxAccount;
import com.obvara.android.obvara.model.socialaccounts.SocialAccount;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DropboxAccountFactory extends SocialAccountFactory {

    public DropboxAccountFactory(Context context){
        super(context, "dropbox");
    }


    @Override
    public List<SocialAccount> createAccountsInDB(JSONObject groupRaw, Group group) throws JSONException {

        boolean isSelected = groupRaw.optBoolean("selected");
        // isGroupAccount defaults to true when absent, while selected defaults to false, so an
        // entry with no flags is skipped.
        boolean isGroup = groupRaw.optBoolean("isGroupAccount", true);

        // Default groups accept the entry whatever its isGroupAccount flag says; e.g. selected
        // true with isGroupAccount false in a default group still yields one account.
        if(group.isADefaultGroup()){
            isGroup = true;
        }

        // Stays null, not empty, when the entry lacks an id, is not selected, or is not
        // group-level.
        List<SocialAccount> accounts = null;
        if(groupRaw.has("id") && isSelected && isGroup){
            accounts = new ArrayList<>();
            DropboxAccount account = buildAccountFromJson(groupRaw, group.getGroupID());
            accountsDAO.createOrUpdateAccount(account);
            accounts.add(account);
        }
        return accounts;
    }

    @Override
    public DropboxAccount buildAccountFromJson(JSONObject accountRaw, String groupId) throws JSONException {
        // getString throws JSONException if any of these keys or profile_image_url is missing;
        // only order is optional and falls back to 0.
        String id = accountRaw.getString("id");
        String email = accountRaw.getString("email");
        String userName = accountRaw.getString("user_name");
        String displayName = accountRaw.getString("display_name");
        String profileImageUrl = accountRaw.getString("profile_image_url");
        int order = accountRaw.optInt("order");
        String pageId = id;

        // A top-level account uses its own id as page id, so the key combines the group id, the id
        // twice and the factory's mKind.
        String key = SocialAccount.generateKey(groupId, id, pageId, mKind);
        DropboxAccount account = getSocialAccountObject(mAppContext, key);
        account.setId(id);
        account.setPageID(pageId);
        account.setGroupID(groupId);
        account.setDisplay_name(displayName);
        account.setSettings_display_name(displayName);
        account.setUser_name(userName);
        account.setEmail(email);
        account.setFirst_name(null);
        account.setLastName(null);
        account.setProfileImageURL(profileImageUrl);
        account.setOrderInSettings(order);
        return account;
    }

    @Override
    public DropboxAccount getSocialAccountObject(Context context, String key) {
        return new DropboxAccount(context, key);
    }
}
