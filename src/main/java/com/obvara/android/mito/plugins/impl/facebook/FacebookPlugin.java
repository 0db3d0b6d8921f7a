/*
 * Connects the app's plugin framework to Facebook: it reports the network's identity, icon, login
 * strategy, settings and post fragments, and keeps the signed-in user and that user's pages in
 * step with server data. overrideAccountsSetup is the entry point for account data: it clears the
 * page list held by the companion FacebookPagesPlugin, stores the active user's fields through
 * processUserInfo, adds and selects pages, then persists the list. logout clears local state first
 * and, for a remote logout with a callback, starts the NetworkLogoutWS service. Privacy is kept as
 * a stored string and exchanged as JSON through getPluginPreferences and overridePreferences.
 */
package com.obvara.android.mito.plugins.impl.facebook;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.obvara.android.mito.MitoActionBarActivity;
import com.obvara.android.mito.http.webservice.NetworkLogoutWS;
import com.obvara.android.mito.login.LoginStrategy;
import com.obvara.android.mito.login.LoginWebViewStrategy;
import com.obvara.android.mito.plugins.MitoPlugin;
import com.obvara.android.mito.plugins.MitoPluginSettings;
import com.obvara.android.mito.plugins.impl.facebook.ui.FacebookPostFragment;
import com.obvara.android.mito.plugins.impl.facebookpages.FacebookPagesPlugin;
import com.obvara.android.mito.plugins.ui.custompost.CustomPostFragment;
import com.obvara.android.mito.post.MitoNetworkPostCustomizations;
import com.obvara.android.mito.post.MitoPostObject;
import com.obvara.android.mito.settings.facebook.FacebookSettingsFragment;
import com.obvara.mito.R;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookPlugin extends MitoPlugin {

    /**
     * Fallback whenever no privacy value is stored or received; its enum name, ALL_FRIENDS, is the
     * string that gets stored.
     */
    public static final FacebookPrivacy DEFAULT_PRIVACY_PREF = FacebookPrivacy.ALL_FRIENDS;
    public static final int DEFAULT_ORDER = 1;
    public static final String KIND = "facebook";
    public static final String NAME = "Facebook";

    private static final String PAGES = "pages";

    /**
     * Companion plugin created with this instance; it holds the page list and selected page, and
     * is logged out together with this plugin.
     */
    private FacebookPagesPlugin pagesPlugin;

	public FacebookPlugin(Context context) {
		super(context);
        pagesPlugin = new FacebookPagesPlugin(context,this);
	}

	@Override
	protected LoginStrategy getLoginStrategy() {
		return new LoginWebViewStrategy();
	}

    @Override
    public FacebookPagesPlugin getPagesPlugin() {
        return pagesPlugin;
    }

    /**
     * Loads the icon through the plugin's Context on each call; getPluginDefaultImageId gives the
     * same resource to callers that need only the id.
     */
    public Drawable getPluginDefaultImage() {
        Drawable drawable = getContext().getResources().getDrawable(R.drawable.facebook_icon);
        return drawable;
    }

    public static int getPluginDefaultImageId() {
        return R.drawable.facebook_icon;
    }

	@Override
	public String kind() {
		return KIND;
	}

	@Override
	public String getNetworkName() {
		return NAME;
	}
	
	@Override
	public String getPublicNetworkName() {
		return NAME;
	}
    @Override
    public int getDefaultOrder() {
        return DEFAULT_ORDER;
    }

    @Override
    public boolean logout(boolean localLogout, final MitoActionBarActivity caller, final LogoutCallback callback) {
        boolean result = false;

        // Captured before removeUserPreferences runs so the server request can still name the user
        // being logged out.
        String userId = getLoggedInUserId();

        removeUserPreferences();
        this.setPluginInUse(false);
        // Pages belong to this account, so they are logged out locally along with it.
        pagesPlugin.logout(true,null,null);

        if (!localLogout && callback != null) {
            setLogoutCallback(callback);

            Bundle params = NetworkLogoutWS.buildRequest(getContext(), FacebookPlugin.KIND, userId);

            Intent intent = new Intent(getContext(), NetworkLogoutWS.class);

            // The request bundle carries its own target Uri, which becomes the Intent data; the
            // whole bundle also travels as an extra.
            Uri data = params.getParcelable("com.obvara.android.arg.uri");
            intent.putExtra("com.obvara.android.arg.params",params);
            intent.putExtra("name",FacebookPlugin.KIND);
            intent.setData(data);

            // caller must be non-null on this path, because the service is started from it.
            caller.startService(intent);
        } else {
            result = true;
        }
        return result;
    }

	@Override
	public boolean isLoggedIn() {
		// Logged-in state is judged only by whether a user_id value is stored, which
		// processUserInfo writes.
		boolean valueForKey = this.hasValueForKey("user_id");
		return valueForKey;
	}

    @Override
    public Class getSettingsFragmentClass() {
        return FacebookSettingsFragment.class;
    }

    @Override
    public Class<? extends CustomPostFragment> getCustomPostClass() {
        Class<? extends CustomPostFragment> fragment = FacebookPostFragment.class;

        return fragment;
    }

    @Override
    public MitoPluginSettings getSettings() {
        // No settings object is supplied; callers receive null.
        return null;
    }

    @Override
    public boolean canHandlePostObject(MitoPostObject postObject) {
        // Any non-empty post object is accepted; postObject must not be null.
        return !postObject.isEmpty();
    }

    @Override
    public void overrideAccountsSetup(JSONObject accounts) {
        boolean gotActiveAccount = false;
        // Clearing first means the rebuilt list holds only pages from this call.
        clearPagesList();
        if (accounts != null) {
            try {
                Iterator<String> keys = accounts.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    JSONObject account = accounts.getJSONObject(key);
                    boolean accountActive = account.has("activeUser") && (account.getInt("activeUser") == 1);
                    if (accountActive) {
                        gotActiveAccount = true;
                        this.processUserInfo(account);
                        JSONArray pagesArray = account.optJSONArray(PAGES);
                        if (pagesArray != null && pagesArray.length() > 0) {
                            for (int i = 0; i < pagesArray.length(); i++) {
                                JSONObject jsonObject = pagesArray.getJSONObject(i);
                                addPageToPagesList(jsonObject);
                                // A page is added whether or not it is selected; each page flagged
                                // selected is passed to setSelectedPage in turn.
                                boolean pageSelected = jsonObject.has("selected") && (jsonObject.getInt("selected") == 1);
                                if(pageSelected) {
                                    pagesPlugin.setSelectedPage(jsonObject);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("OBVARA ANDROID ", "Caught Exception", e);
                Crashlytics.logException(e);
            }
        }

        // A null accounts object, no active account, or a failure before the first active account
        // all lead to a local logout.
        if (!gotActiveAccount) {
            this.logout(true, null, null);
        }
        // Runs on every path, so after a logout the cleared list is what gets saved.
        persistPagesList();
    }

    @Override
    protected void processUserInfo(JSONObject accountObject) throws JSONException {
        if (accountObject != null && accountObject.has("id")) {
            String activeUserID = valueForKey("user_id");
            // All required fields are read before anything changes, so a missing field throws with
            // the stored user left untouched.
            String user_id = accountObject.getString("id");
            String email = accountObject.optString("email", null);
            String user_name = accountObject.getString("user_name");
            String display_name = accountObject.getString("display_name");
            String profileImageUrl = accountObject.getString("profile_image_url");

            if (!user_id.equals(activeUserID)) {
                this.logout(true, null, null);
            }

            setValueForKey("user_id", user_id);
            setValueForKey("user_displayname", display_name);
            // The settings display name prefers the email; with no email it falls back to
            // display_name, so an account without email shows its display name there.
            if (email != null) {
                setValueForKey("user_settings_display_name", email);
            } else {
                setValueForKey("user_settings_display_name", display_name);
            }
            setValueForKey("user_username", user_name);
            setValueForKey("user_email", email);
            // This account data has no first or last name, so both are written as null.
            setValueForKey("user_firstname", null);
            setValueForKey("user_lastname", null);
            setValueForKey("user_profileimageurl", profileImageUrl);
        } else {
            //no account information, so logout
            this.logout(true, null, null);
        }
    }

    private void addPageToPagesList(JSONObject page) {
        getPagesPlugin().addPageToPagesList(page);
    }

    private void persistPagesList() {
        getPagesPlugin().persistPagesList();
    }

    private void clearPagesList() {
        getPagesPlugin().clearPagesList();
    }

    @Override
    public void onLoginCallback() {
        // A successful login only marks the plugin as in use.
        this.setPluginInUse(true);
    }

    @Override
    public void loadHashTags() {
        // Do nothing
    }

    @Override
    public void loadFriends() {
        // Do nothing
    }

    @Override
    public MitoNetworkPostCustomizations getCustomPostCustomization() {
        FacebookPostCustomizations information = new FacebookPostCustomizations(getContext());

        return information;
    }

    @Override
    public boolean hasOldVersionUserInformation() {
        boolean hasOldVersionInformation = false;
        if (!isLoggedIn()) {
            SharedPreferences sharedpreferences = getContext().getSharedPreferences("plugin_obvara-preferences", Context.MODE_PRIVATE);
            try {
                String facebookOldVersionUserId = sharedpreferences.getString("facebookUserId",null);
                hasOldVersionInformation = ((facebookOldVersionUserId != null) && (facebookOldVersionUserId.length()>0));
            } catch (Exception e) {
                Log.e("OBVARA ANDROID ", "Caught Exception", e);
                Crashlytics.logException(e);
            }
        }
        return hasOldVersionInformation;
    }

    @Override
    public String getOldVersionUserDisplayName() {
        String oldVersionUserDisplayName = null;
        if (!isLoggedIn()) {
            SharedPreferences sharedpreferences = getContext().getSharedPreferences("plugin_obvara-preferences", Context.MODE_PRIVATE);
            try {
                oldVersionUserDisplayName = sharedpreferences.getString("facebookUser",null);
            } catch (Exception e) {
                Log.e("OBVARA ANDROID ", "Caught Exception", e);
                Crashlytics.logException(e);
            }
        }
        return oldVersionUserDisplayName;
    }

    @Override
    public JSONObject getPluginPreferences() {
        JSONObject prefs = new JSONObject();
        try {
            String privacy = valueForKey("privacy",DEFAULT_PRIVACY_PREF.name());
            if (privacy != null) {
                prefs.put("privacy","S"+privacy);
            } else {
                prefs.put("privacy", "N");
            }
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
        return prefs;
    }

    @Override
    public void overridePreferences(JSONObject preferences) {
        try {
            String privacy = preferences.optString("privacy",DEFAULT_PRIVACY_PREF.name());
            setValueForKey("privacy",privacy);
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
    }

    /**
     * Privacy levels, stored by name under the privacy key.
     */
    public enum FacebookPrivacy {
        EVERYONE,
        ALL_FRIENDS,
        SELF;

        /**
         * Maps a level to its display string; ALL_FRIENDS reaches the friends string through the
         * default branch. A null argument throws NullPointerException at the switch.
         */
        public static int getLocalizedPrivacyResourceId(FacebookPrivacy privacy) {
            int stringId = -1;
            switch (privacy) {
                case EVERYONE:stringId = R.string.everyone;
                    break;
                case SELF:stringId = R.string.only_me;
                    break;
                default:stringId = R.string.friends;
                    break;
            }
            return stringId;
        }
    }
}
