/*
 * Turns an email entry of a group's raw JSON into a MailAccount and stores it through accountsDAO.
 * createAccountsInDB admits the entry only when it has an id, is selected and counts as a group
 * account. buildAccountFromJson maps the entry's fields.
 */
package com.obvara.android.obvara.creation.socialaccounts;

import android.content.Context;
import android.text.TextUtils;

import com.obvara.android.obvara.model.Group;
import com.obvara.android.obvara.model.socialaccounts.MailAccount;
import com.obvara.android.obvara.model.socialaccounts.SocialAccount;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MailAccountFactory extends SocialAccountFactory {

    public MailAccountFactory(Context context){
        super(context, "email");
    }

    @Override
    public List<SocialAccount> createAccountsInDB(JSONObject groupRaw, Group group) throws JSONException {

        boolean isSelected = groupRaw.optBoolean("selected");
        boolean isGroup = groupRaw.optBoolean("isGroupAccount", true);

        // A default group overrides isGroupAccount, which itself defaults to true when absent.
        if(group.isADefaultGroup()){
            isGroup = true;
        }

        List<SocialAccount> accounts = null;
        // All three conditions are required, so the method returns null rather than an empty list
        // when any fails.
        if(groupRaw.has("id") && isSelected && isGroup){
            accounts = new ArrayList<>();
            MailAccount account = buildAccountFromJson(groupRaw, group.getGroupID());
            accounts.add(account);
            accountsDAO.createOrUpdateAccount(account);
        }
        return accounts;
    }

    @Override
    public MailAccount buildAccountFromJson(JSONObject accountRaw, String groupId) throws JSONException {
        String id = accountRaw.getString("id");
        String email = accountRaw.getString("email");
        String userName = accountRaw.getString("user_name");
        String displayName = accountRaw.getString("display_name");
        int order = accountRaw.optInt("order");
        String pageId = id;

        String key = SocialAccount.generateKey(groupId, id, pageId, mKind);

        // Built with the constructor directly instead of through getSocialAccountObject; both
        // produce a MailAccount for the same key.
        MailAccount account = new MailAccount(mAppContext, key);
        account.setGroupID(groupId);
        account.setId(id);
        account.setPageID(pageId);
        // The user name, not display_name, becomes the display name, and the email below becomes
        // the user name.
        account.setDisplay_name(userName);
        account.setOrderInSettings(order);

        // The label tries the user name, then the display name, then the id; e.g. user_name "" and
        // display_name "Work" gives "Work".
        if(!TextUtils.isEmpty(userName)){
            account.setSettings_display_name(userName);
        }else if(!TextUtils.isEmpty(displayName)){
            account.setSettings_display_name(displayName);
        }else{
            account.setSettings_display_name(id);
        }

        account.setUser_name(email);
        account.setEmail(email);
        account.setFirst_name(null);
        account.setLastName(null);
        return account;
    }

    @Override
    public MailAccount getSocialAccountObject(Context context, String key) {
        return new MailAccount(context, key);
    }
}
