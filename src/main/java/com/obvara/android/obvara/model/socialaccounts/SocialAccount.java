package com.obvara.android.obvara.model.socialaccounts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.obvara.android.obvara.UserProfileManager;
import com.obvara.android.obvara.api.RequestsHelper;
import com.obvara.android.obvara.api.services.GetFriendsWS;
import com.obvara.android.obvara.api.services.GetTrendsWS;
import com.obvara.android.obvara.api.services.PushAccountPreferencesWS;
import com.obvara.android.obvara.authentication.AuthenticationManager;
import com.obvara.android.obvara.authentication.AuthenticationManagerFactory;
import com.obvara.android.obvara.dao.GroupsDAO;
import com.obvara.android.obvara.dao.SocialAccountsDAO;
import com.obvara.android.obvara.helpers.BroadcastSender;
import com.obvara.android.obvara.http.HttpResponse;
import com.obvara.android.obvara.plugins.ui.custompost.CustomPostFragment;
import com.obvara.android.obvara.post.MitoNetworkPostCustomizations;
import com.obvara.android.obvara.post.PostObject;
import com.obvara.android.obvara.preferences.SharedPreferencesEditor;
import com.obvara.android.obvara.profile.Profile;
import com.obvara.android.obvara.settings.AccountSettingsActivity;
import com.obvara.android.obvara.ui.MitoAnimationHelper;

import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One network account (or page) of a group. The identity (group, id, page id, kind) and the names
 * are stored in the social accounts table by SocialAccountsDAO; everything else (in-use flag,
 * order, network preferences, friends update date) lives in a preferences file named by key().
 */
public abstract class SocialAccount {

    public enum Loaders {
        LOGOUT
    }

    private static final String IN_USE = "in_use";
    private static final String ORDER_IN_SETTINGS = "order_in_settings";
    private static final String FRIENDS_UPDATE_DATE = "friends_update_date";

    protected final Context mContext;
    protected final SocialAccountsDAO socialAccountsDAO;
    protected MitoNetworkPostCustomizations mitoNetworkPostCustomizations;
    protected String kind;
    protected String id;
    protected String groupID;
    protected String pageID;

    private final String mKey;
    private final SharedPreferencesEditor mPreferences;
    private String display_name;
    private String settings_display_name;
    private String user_name;
    private String email;
    private String first_name;
    private String lastName;
    private String profileImageURL;
    private int orderInSettings;
    // True unless a factory says otherwise: those that read no flag (Twitter, boards, pages...) store
    // only selected accounts, and the plan-limit counts read it (is_associated).
    private boolean selected = true;
    private boolean expired;
    private boolean inUse;

    /**
     * @param key the key built by generateKey; it also names the account's preferences file.
     */
    public SocialAccount(Context context, String key) {
        mContext = context.getApplicationContext();
        mKey = key;
        kind = getKind();
        socialAccountsDAO = new SocialAccountsDAO(mContext);
        // Ids may hold characters such as '/', which a preferences file name cannot.
        mPreferences = new SharedPreferencesEditor(mContext, Uri.encode(key));
    }

    public static String generateKey(String groupId, String id, String pageId, String kind) {
        return groupId + "_" + id + "_" + pageId + "_" + kind;
    }

    public String key() {
        return mKey;
    }

    public abstract String getKind();

    public abstract Class<? extends CustomPostFragment> getCustomPostClass();

    public abstract MitoNetworkPostCustomizations getCustomPostCustomization();

    /**
     * The account's preferences as sent to the server, or null when the kind has none.
     */
    protected abstract JSONObject getAccountPreferences() throws JSONException;

    /**
     * Applies the preferences the server sent for this account (name to value).
     */
    public abstract void overridePreferences(Map<String, Object> preferences);

    /**
     * Loads the stored state; runs once all identity fields are set. Subclasses load their own
     * preferences after calling this.
     */
    public void init() {
        inUse = mPreferences.valueForKey(IN_USE, true);
        orderInSettings = mPreferences.valueForKey(ORDER_IN_SETTINGS, orderInSettings);
    }

    /**
     * A post can go to the account when it has text or media; subclasses add the network's rules.
     */
    public boolean canHandlePostObject(PostObject postObject) {
        return !postObject.isEmpty();
    }

    public boolean isAPage() {
        return false;
    }

    public boolean kindHasPages() {
        return false;
    }

    /**
     * Header button click: switches the account in or out of the post.
     */
    public void onAccountClick(Fragment fragment) {
        setInUse(!isInUse());
        BroadcastSender.updatePostCount(mContext);
        BroadcastSender.updateInUse(mContext, key());
    }

    /**
     * Removes this account from the database and, when it belongs to the current profile's
     * group, from the profile.
     */
    public void localLogout() {
        socialAccountsDAO.deleteAccount(this);

        Profile currentProfile = UserProfileManager.getInstance(mContext).getCurrentProfile();
        if (currentProfile != null && currentProfile.getGroupID().equals(getGroupID())) {
            currentProfile.logoutAccount(this);
        }
    }

    /**
     * Logs out an account that the server no longer lists.
     */
    public void logoutAccount() {
        localLogout();
    }

    /**
     * Asks the server to log this account out. The host activity runs the request as loader
     * Loaders.LOGOUT and handles its answer ({result:true}).
     */
    @SuppressWarnings("unchecked")
    public void remoteLogout(Activity activity) {
        AuthenticationManager authenticationManager = AuthenticationManagerFactory.getAuthenticationManager(mContext);
        Bundle request = RequestsHelper.getSocialLogoutRequest(authenticationManager.getAccessToken(),
                authenticationManager.getUserID(), kind, getOrganizationID(), id);
        ((FragmentActivity) activity).getSupportLoaderManager().restartLoader(Loaders.LOGOUT.ordinal(),
                request, (LoaderManager.LoaderCallbacks<HttpResponse>) activity);
    }

    /**
     * Opens this account's settings screen.
     */
    public void showSettings(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, AccountSettingsActivity.class);
        intent.putExtra("kind", getKind());
        intent.putExtra("account_identifier", SocialAccountIdentifier.buildFromSocialAccount(this));
        activity.startActivityForResult(intent, requestCode);
        MitoAnimationHelper.slideIn(activity);
    }

    /**
     * Sends the account's preferences to the server, when the kind has any.
     */
    public void pushAccountPreferences(Context context) {
        try {
            JSONObject preferences = getAccountPreferences();
            if (preferences != null) {
                // The service's last two arguments land in the path as network, then network user.
                Bundle request = PushAccountPreferencesWS.buildRequest(context, preferences, kind, id);
                startService(context, new Intent(context, PushAccountPreferencesWS.class), request);
            }
        } catch (JSONException e) {
            Log.e("OBVARA ANDROID ", "Caught Exception", e);
            Crashlytics.getInstance().core.logException(e);
        }
    }

    /**
     * Fetches the account's friends into the mentions table (GetFriendsWS).
     */
    public void requestFriends() {
        AuthenticationManager authenticationManager = AuthenticationManagerFactory.getAuthenticationManager(mContext);
        Bundle request = RequestsHelper.getAccountFriendsRequest(authenticationManager.getAccessToken(),
                authenticationManager.getUserID(), getOrganizationID(), kind, id, "");
        Intent intent = new Intent(mContext, GetFriendsWS.class);
        intent.putExtra("account_identifier", SocialAccountIdentifier.buildFromSocialAccount(this));
        startService(mContext, intent, request);
    }

    /**
     * Fetches the network's trends into the hashtags table (GetTrendsWS).
     */
    public void requestHashTags() {
        AuthenticationManager authenticationManager = AuthenticationManagerFactory.getAuthenticationManager(mContext);
        // RequestsHelper reorders its arguments to: token, user, organization, network, network
        // user, locale.
        Bundle request = RequestsHelper.getGroupAccountTrendsRequest(authenticationManager.getAccessToken(),
                Locale.getDefault().toString(), kind, authenticationManager.getUserID(), getOrganizationID(), id);
        startService(mContext, new Intent(mContext, GetTrendsWS.class), request);
    }

    private static void startService(Context context, Intent intent, Bundle request) {
        intent.setData((Uri) request.getParcelable("com.obvara.android.arg.uri"));
        intent.putExtra("params", request);
        context.startService(intent);
    }

    private String getOrganizationID() {
        return new GroupsDAO(mContext).getGroupByID(groupID).getOrganizationID();
    }

    public void setFriendsUpdateDate() {
        mPreferences.setValueForKey(FRIENDS_UPDATE_DATE, System.currentTimeMillis());
    }

    /**
     * Makes the next needLoadFriends return true.
     */
    public void restartFriendsUpdateDate() {
        mPreferences.setValueForKey(FRIENDS_UPDATE_DATE, 0L);
    }

    /**
     * True when the friends were last loaded more than 15 minutes ago, or never.
     */
    public boolean needLoadFriends() {
        Calendar limit = Calendar.getInstance();
        limit.add(Calendar.MINUTE, -15);
        return mPreferences.valueForKey(FRIENDS_UPDATE_DATE, 0L) < limit.getTimeInMillis();
    }

    public void clearPreferences() {
        mPreferences.clear();
    }

    public boolean getValueForKey(String key, boolean defValue) {
        return mPreferences.valueForKey(key, defValue);
    }

    public String getValueForKey(String key, String defValue) {
        return mPreferences.valueForKey(key, defValue);
    }

    public void setValueForKey(String key, boolean value) {
        mPreferences.setValueForKey(key, value);
    }

    public void setValueForKey(String key, String value) {
        mPreferences.setValueForKey(key, value);
    }

    /**
     * JSON values are stored as text; null removes the key.
     */
    public void setValueForKey(String key, JSONArray value) {
        mPreferences.setValueForKey(key, value == null ? null : value.toString());
    }

    public void setValueForKey(String key, JSONObject value) {
        mPreferences.setValueForKey(key, value == null ? null : value.toString());
    }

    /**
     * Null when the key is absent or does not hold a JSON array.
     */
    public JSONArray getJsonArrayForKey(String key) {
        String value = mPreferences.valueForKey(key);
        try {
            return value == null ? null : new JSONArray(value);
        } catch (JSONException e) {
            Crashlytics.getInstance().core.logException(e);
            return null;
        }
    }

    /**
     * Null when the key is absent or does not hold a JSON object.
     */
    public JSONObject getJsonObjectForKey(String key) {
        String value = mPreferences.valueForKey(key);
        try {
            return value == null ? null : new JSONObject(value);
        } catch (JSONException e) {
            Crashlytics.getInstance().core.logException(e);
            return null;
        }
    }

    public void deleteValueForKey(String key) {
        mPreferences.removeValueForKey(key);
    }

    /**
     * Accounts are equal when their keys are.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof SocialAccount && mKey.equals(((SocialAccount) o).key());
    }

    @Override
    public int hashCode() {
        return mKey.hashCode();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGroupID() {
        return groupID;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public String getPageID() {
        return pageID;
    }

    public void setPageID(String pageID) {
        this.pageID = pageID;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }

    public String getSettings_display_name() {
        return settings_display_name;
    }

    public void setSettings_display_name(String settings_display_name) {
        this.settings_display_name = settings_display_name;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getProfileImageURL() {
        return profileImageURL;
    }

    public void setProfileImageURL(String profileImageURL) {
        this.profileImageURL = profileImageURL;
    }

    public int getOrderInSettings() {
        return orderInSettings;
    }

    public void setOrderInSettings(int orderInSettings) {
        this.orderInSettings = orderInSettings;
        mPreferences.setValueForKey(ORDER_IN_SETTINGS, orderInSettings);
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setExpired(boolean expired) {
        this.expired = expired;
    }

    public boolean isInUse() {
        return inUse;
    }

    public void setInUse(boolean inUse) {
        this.inUse = inUse;
        mPreferences.setValueForKey(IN_USE, inUse);
    }
}
