/*
 * Turns the user JSON from a login response into stored social account objects, with one subclass
 * per network kind chosen by createFactory. createAccountFromLoginResponse resolves the target
 * group and enforces the billing plan's per-network limit by logging out that group's existing
 * accounts of the kind. It then calls createAccounts, which lets the subclass build and persist
 * accounts in createAccountsInDB and afterwards applies the JSON preferences and init() to each
 * one. Subclasses share the accounts DAO, the application context and the kind string set in the
 * constructor. New accounts join the current profile only when the login targets the profile's own
 * group.
 */
package com.obvara.android.obvara.creation.socialaccounts;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.obvara.android.obvara.UserProfileManager;
import com.obvara.android.obvara.dao.GroupsDAO;
import com.obvara.android.obvara.dao.SocialAccountsDAO;
import com.obvara.android.obvara.model.Group;
import com.obvara.android.obvara.model.socialaccounts.SocialAccount;
import com.obvara.android.obvara.profile.Profile;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class SocialAccountFactory {

    /**
     * Key of the nested user object inside a login response, read by
     * createAccountFromLoginResponse.
     */
    public static final String USER = "user";
    protected final String mKind;
    protected final Context mAppContext;
    protected final SocialAccountsDAO accountsDAO;
    private final GroupsDAO groupsDAO;


    /**
     * Maps a kind string to its subclass and hands it the application context; an unknown kind
     * returns null, so callers must check, and a null kind throws NullPointerException because
     * switch on a null String does.
     */
    public static SocialAccountFactory createFactory(Context context, String kind) {
        final Context appContext = context.getApplicationContext();
        SocialAccountFactory factory;
        switch (kind) {
            case "facebook":
                factory = new FacebookAccountFactory(appContext);
                break;
            case "twitter":
                factory = new TwitterAccountFactory(appContext);
                break;
            case "googleplus":
                factory = new GooglePlusAccountFactory(appContext);
                break;
            case "googlepluspages":
                factory = new GooglePlusPagesAccountFactory(appContext);
                break;
            case "linkedin":
                factory = new LinkedinAccountFactory(appContext);
                break;
            case "pinterest":
                factory = new PinterestAccountFactory(appContext);
                break;
            case "tumblr":
                factory = new TumblrAccountFactory(appContext);
                break;
            case "email":
                factory = new MailAccountFactory(appContext);
                break;
            case "dropbox":
                factory = new DropboxAccountFactory(appContext);
                break;
            case "linkedinpages":
                factory = new LinkedinCompaniesAccountFactory(appContext);
                break;
            case "facebookpages":
                factory = new FacebookPagesAccountFactory(appContext);
                break;
            default:
                factory = null;
                break;
        }

        return factory;
    }


    /**
     * The kind is stored once and reused by subclasses in account keys and in DAO queries filtered
     * by kind.
     */
    public SocialAccountFactory(Context context, String kind) {
        mAppContext = context.getApplicationContext();
        accountsDAO = new SocialAccountsDAO(context);
        groupsDAO = new GroupsDAO(context);
        mKind = kind;
    }


    /**
     * A null list from createAccountsInDB is passed through unchanged; otherwise preferences are
     * overridden before init() runs on each account.
     */
    public List<SocialAccount> createAccounts(JSONObject userObject, Group group) throws JSONException {
        List<SocialAccount> accounts = createAccountsInDB(userObject, group);

        if (accounts != null) {
            for (SocialAccount account : accounts) {
                handleAccountPreferences(userObject, account);
                account.init();
            }
        }

        return accounts;
    }


    /**
     * Builds a name-to-value map from the "preferences" array and skips elements that are not
     * objects; a later entry with the same name replaces an earlier one. With no array the
     * account's preferences are left untouched, while an empty array still calls
     * overridePreferences with an empty map.
     */
    public void handleAccountPreferences(JSONObject userObject, SocialAccount account) {
        JSONArray preferencesArray = userObject.optJSONArray(UserAccountJSONI.PREFERENCES);
        if (preferencesArray != null) {
            Map<String, Object> preferences = new HashMap<>();
            for (int i = 0; i < preferencesArray.length(); i++) {
                JSONObject preference = preferencesArray.optJSONObject(i);
                if (preference != null) {
                    String name = preference.optString("name");
                    Object value = preference.opt("value");
                    if (name != null && value != null) {
                        preferences.put(name, value);
                    }
                }
            }
            account.overridePreferences(preferences);
        }
    }


    /**
     * Returns the first created account, or null when the response has no "user" key, nothing was
     * created or a JSONException was caught and logged.
     */
    public SocialAccount createAccountFromLoginResponse(JSONObject jsonObject, String groupID) {
        List<SocialAccount> accounts = null;
        SocialAccount socialAccount = null;
        try {
            if (jsonObject.has(USER)) {
                JSONObject user = jsonObject.getJSONObject(USER);

                Profile profile = UserProfileManager.getInstance(mAppContext).getCurrentProfile();
                Group currentGroup = profile.getGroup();
                // Decides whether the login targets the group of the current profile; if not, the
                // group is loaded from the DAO by its ID.
                boolean isSameGroup = currentGroup.getGroupID().equals(groupID);

                Group group;
                if (!isSameGroup) {
                    group = groupsDAO.getGroupByID(groupID);
                } else {
                    group = currentGroup;
                }

                // Example: a plan allowing 3 accounts per network with 3 already counted for this
                // group and kind means all of them are logged out locally before the new ones are
                // created.
                int maxAccounts = group.getOrganization().getBillingPlan().getMaxAccountsPerNetwork();

                int selectedAccounts = accountsDAO.getGroupChannelsCountByKind(groupID, mKind);

                if (selectedAccounts >= maxAccounts) {
                    List<SocialAccount> accountsOfDifferentGroups = accountsDAO.getAccountsByGroupAndKind(groupID, mKind);
                    for (SocialAccount account : accountsOfDifferentGroups) {
                        account.localLogout();
                    }
                }

                // Runs even when the limit was hit, so the new accounts replace the logged-out
                // ones rather than being rejected.
                accounts = createAccounts(user, group);

                // We only want to add this accounts to the profile if we've logged in in the current group
                if (isSameGroup) {
                    if (accounts != null) {
                        for (SocialAccount account : accounts) {
                            profile.addAccount(account);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            Log.e("OBVARA ANDROID ", "Caught Exception", e);
            Crashlytics.getInstance().core.logException(e);
        }

        // Only the first account is returned, even when a subclass creates several, such as one
        // per blog.
        if (accounts != null && accounts.size() > 0) {
            socialAccount = accounts.get(0);
        }

        return socialAccount;
    }


    /**
     * Subclasses build, persist and return the accounts for the group, and return null when the
     * user object does not qualify.
     */
    protected abstract List<SocialAccount> createAccountsInDB(JSONObject userObject, Group group) throws JSONException;


    /**
     * Builds an account object from the user JSON without persisting it.
     */
    public abstract SocialAccount buildAccountFromJson(JSONObject userObject, String groupID) throws JSONException;

    /**
     * Creates an empty account object of the subclass's type for a given account key.
     */
    public abstract SocialAccount getSocialAccountObject(Context appContext, String accountKey);


    /**
     * JSON key names read from user objects by the subclasses and by handleAccountPreferences.
     */
    public interface UserAccountJSONI {

        public static final String NAME = "name";
        public static final String USER_NAME = "user_name";
        public static final String SELECTED = "selected";
        public static final String ID = "id";
        public static final String DISPLAY_NAME = "display_name";
        public static final String PAGES = "pages";
        public static final String EMAIL = "email";
        public static final String ORDER = "order";
        public static final String PREFERENCES = "preferences";
        public static final String IS_GROUP_ACCOUNT = "isGroupAccount";
        public static final String PROFILE_IMAGE_URL = "profile_image_url";
        public static final String SCREEN_NAME = "screen_name";

    }


    /**
     * JSON key names for page-level entries such as blogs or company pages.
     */
    public interface UserPageAccountJSONI {

        public static final String NAME = "name";
        public static final String ID = "id";
        public static final String LOGO = "logo";
        public static final String SELECTED = "selected";
        public static final String IS_GROUP_ACCOUNT = "isGroupAccount";

    }

}
