/*
 * Creates at most one Twitter account from the user JSON and persists it when the object has an
 * id, is marked selected and passes the group-account check. buildAccountFromJson fills the
 * account fields and derives the settings label from the user name.
 */
package com.obvara.android.obvara.creation.socialaccounts;

import android.content.Context;

import com.obvara.android.obvara.model.Group;
import com.obvara.android.obvara.model.socialaccounts.SocialAccount;
import com.obvara.android.obvara.model.socialaccounts.TwitterAccount;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TwitterAccountFactory extends SocialAccountFactory {

    public TwitterAccountFactory(Context context) {
        super(context, "twitter");
    }

    @Override
    public List<SocialAccount> createAccountsInDB(JSONObject userObject, Group group) throws JSONException {
        boolean selected = userObject.optBoolean(UserAccountJSONI.SELECTED);
        // selected defaults to false but isGroupAccount defaults to true, so a missing flag never
        // blocks creation on its own.
        boolean isGroupAccount = userObject.optBoolean(UserAccountJSONI.IS_GROUP_ACCOUNT, true);
        boolean isDefaultOrganization = group.isADefaultGroup();
        boolean isGroupAccountValid = isDefaultOrganization || isGroupAccount;

        // we only continue if the account is selected and it is either a group account or in the default group
        if (userObject.has(UserAccountJSONI.ID) && selected && isGroupAccountValid) {
            List<SocialAccount> accountsCreated = new ArrayList<>();
            String groupID = group.getGroupID();

            TwitterAccount socialAccount = buildAccountFromJson(userObject, groupID);

            accountsCreated.add(socialAccount);
            accountsDAO.createOrUpdateAccount(socialAccount);

            return accountsCreated;
        } else {
            return null;
        }
    }

    @Override
    public TwitterAccount buildAccountFromJson(JSONObject userObject, String groupID) {
        String id = userObject.optString(UserAccountJSONI.ID);
        String email = userObject.optString(UserAccountJSONI.EMAIL);
        String userName = userObject.optString(UserAccountJSONI.USER_NAME);
        String displayName = userObject.optString(UserAccountJSONI.DISPLAY_NAME);
        String imageUrl = userObject.optString(UserAccountJSONI.PROFILE_IMAGE_URL);
        int order = userObject.optInt(UserAccountJSONI.ORDER);
        // The same id is used as both user and page ID in the key, so one login per group maps to
        // one account key.
        String accountKey = SocialAccount.generateKey(groupID, id, id, mKind);
        TwitterAccount socialAccount = new TwitterAccount(mAppContext, accountKey);
        socialAccount.setId(id);
        socialAccount.setPageID(id);
        socialAccount.setGroupID(groupID);
        socialAccount.setDisplay_name(displayName);
        socialAccount.setOrderInSettings(order);
        // A non-empty user name is labelled with exactly one leading "@": both "jane" and "@jane"
        // become "@jane".
        if (!userName.isEmpty()) {
            if (userName.startsWith("@")) {
                socialAccount.setSettings_display_name(userName);
            } else {
                socialAccount.setSettings_display_name("@" + userName);
            }
        } else {
            // With no user name, the plain display name is shown without an "@".
            socialAccount.setSettings_display_name(displayName);
        }
        socialAccount.setUser_name(userName);
        socialAccount.setEmail(email);
        // First and last names are cleared explicitly on every build.
        socialAccount.setFirst_name(null);
        socialAccount.setLastName(null);
        // Unlike the Tumblr factory, the image URL is stored without rewriting its scheme.
        socialAccount.setProfileImageURL(imageUrl);

        return socialAccount;
    }

    @Override
    public SocialAccount getSocialAccountObject(Context appContext, String accountKey) {
        return new TwitterAccount(appContext, accountKey);
    }

}
