/*
 * LinkedIn plugin that owns a LinkedInPagesPlugin, creates it in its constructor and forwards
 * page-list work to it. overrideAccountsSetup takes server settings, stores the first active
 * account's user info, adds that account's pages, marks the selected page, and then saves the
 * list. When there is no active account, both plugins are logged out. The privacy preference is
 * stored as an enum name and converted to and from server keys. Posts are limited to MAX_POST_SIZE
 * characters.
 */
package com.obvara.android.mito.plugins.impl.linkedin;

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
import com.obvara.android.mito.plugins.impl.linkedin.ui.LinkedInPostFragment;
import com.obvara.android.mito.plugins.impl.linkedinpages.LinkedInPagesPlugin;
import com.obvara.android.mito.plugins.ui.custompost.CustomPostFragment;
import com.obvara.android.mito.post.MitoNetworkPostCustomizations;
import com.obvara.android.mito.post.MitoPostObject;
import com.obvara.android.mito.settings.linkedin.LinkedInSettingsFragment;
import com.obvara.mito.R;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LinkedInPlugin extends MitoPlugin {

	public static final String NAME = "LinkedIn";
	public static final String KIND = "linkedin";
	public static final int DEFAULT_ORDER = 6;
    public static final String PAGES = "pages";

	/**
	 * Server-side privacy values. getNameForKey and getPrivacyKey convert between these and the
	 * LinkedinPrivacy enum names.
	 */
	private final String CONNECTIONS_ONLY_PRIVACY_KEY = "connections-only";
	private final String EVERYONE_PRIVACY_KEY = "anyone";
	/**
	 * Limit in characters, applied to both the custom and the default post text in
	 * canHandlePostObject.
	 */
	public static final int MAX_POST_SIZE = 700;

    public enum LinkedinPrivacy
    {
        EVERYONE, CONNECTIONS_ONLY;

        /**
         * Only CONNECTIONS_ONLY gets its own string; every other value falls through to the
         * "everyone" string.
         */
        public static int getLocalizedPrivacyResourceId(LinkedinPrivacy privacy)
        {
            int privacy_locaized_resource_id;
            switch (privacy)
            {
                case CONNECTIONS_ONLY:
                    privacy_locaized_resource_id = R.string.only_connections;
                    break;
                default:
                    privacy_locaized_resource_id = R.string.everyone;
                    break;
            }
            return privacy_locaized_resource_id;
        }
    }

	/**
	 * Converts a server key to an enum name. Any key other than "connections-only", including
	 * unknown ones, becomes "EVERYONE".
	 */
	public String getNameForKey(String key) {
        String name;
		if(key.equals(CONNECTIONS_ONLY_PRIVACY_KEY)) {
			name = LinkedinPrivacy.CONNECTIONS_ONLY.name();
        } else{
            name =LinkedinPrivacy.EVERYONE.name();
        }
		return name;
	}
	
	/**
	 * Reverse of getNameForKey: "CONNECTIONS_ONLY" maps to "connections-only", and any other name
	 * maps to "anyone".
	 */
	public String getPrivacyKey(String name) {
        String key;
		if(name.equals(LinkedinPrivacy.CONNECTIONS_ONLY.name())) {
			key = CONNECTIONS_ONLY_PRIVACY_KEY;
        }     	else {
            key = EVERYONE_PRIVACY_KEY;
        }
		return key;
	} 
	
	private LinkedInPagesPlugin pagesPlugin;
    /**
     * Used when no privacy value is stored and when the server settings omit one.
     */
    public static final LinkedinPrivacy DEFAULT_PRIVACY_PREF = LinkedinPrivacy.CONNECTIONS_ONLY;

	@Override
	public LinkedInPagesPlugin getPagesPlugin() {
        return pagesPlugin;
    }

    public LinkedInPlugin(Context ctx) {
		super(ctx);
		// The pages plugin is given this instance as its parent.
		pagesPlugin = new LinkedInPagesPlugin(ctx,this);
	}

	@Override
	protected LoginStrategy getLoginStrategy() {
		return new LoginWebViewStrategy();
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
	public Drawable getPluginDefaultImage() {
		return getContext().getResources().getDrawable(R.drawable.linkedin_icon);
	}

	public static int getPluginDefaultImageId() {
		return R.drawable.linkedin_icon;
	}

	@Override
	public int getDefaultOrder() {
		return DEFAULT_ORDER;
	}

	@Override
	public String kind() {
		return KIND;
	}

	@Override
	public boolean isLoggedIn() {
		// "user_id" is written by processUserInfo, so the plugin counts as logged in once a user
		// has been processed.
		return (hasValueForKey("user_id"));
	}

	@Override
	public Class getSettingsFragmentClass() {
		return LinkedInSettingsFragment.class;
	}

	@Override
	public Class<? extends CustomPostFragment> getCustomPostClass() {
		return LinkedInPostFragment.class;
	}

	@Override
	public boolean logout(boolean localLogout, MitoActionBarActivity caller, MitoPlugin.LogoutCallback callback) {
        boolean result = true;
        // The user id is read before local preferences are removed, so the network logout request
        // can still name the user.
        String userId = getLoggedInUserId();
        pagesPlugin.logout(true, null, null);
        removeUserPreferences();
        // A network logout is sent only when localLogout is false and a callback is given, and in
        // that case caller must be non-null. The method then returns false and the stored callback
        // is left to handle completion. Otherwise it returns true.
        if (!localLogout && callback != null) {
            setLogoutCallback(callback);
            Bundle args = NetworkLogoutWS.buildRequest(getContext(), LinkedInPlugin.KIND, userId );
            Intent intent = new Intent(getContext(), NetworkLogoutWS.class);
            // buildRequest places the request URI in the bundle under this key, and the intent
            // uses it as its data.
            Uri action = args.getParcelable("com.obvara.android.arg.uri");
            intent.putExtra("com.obvara.android.arg.params", args);
            intent.putExtra("name", LinkedInPlugin.KIND);
            intent.setData(action);
            caller.startService(intent);
            result = false;
        }
        return result;

    }

	@Override
	public MitoPluginSettings getSettings() {
        return  null;
    }

	/**
	 * Empty posts are rejected. A custom text over the limit is rejected; otherwise the default
	 * text is checked too. For example, a 500-character custom text with an 800-character default
	 * text still returns false.
	 */
	@Override
	public boolean canHandlePostObject(MitoPostObject mitoPostObject) {
		boolean canHandle = true;
		if(mitoPostObject.isEmpty())
			canHandle =  false;
        else {
            MitoNetworkPostCustomizations customization = mitoPostObject.getCustomPostForNetwork(KIND, this);
            if(customization != null && customization.getCustomPostText() != null && customization.getCustomPostText().length() > MAX_POST_SIZE) {
                canHandle =  false;
            } else if(mitoPostObject.getDefaultText().length() > MAX_POST_SIZE) {
                canHandle =  false;
            }
        }
        return canHandle;
	}

	@Override
	public void onLoginCallback() {
		// The plugin is marked in use once login completes.
		this.setPluginInUse(true);
	}

	@Override
	public void loadHashTags() {

	}

	@Override
	public void loadFriends() {

	}

	@Override
	public MitoNetworkPostCustomizations getCustomPostCustomization() {
		return new LinkedinPostCustomizations(getContext());
	}

	/**
	 * Nothing is stored here; the result only reports whether a page object was given. Page
	 * selection lives in the pages plugin.
	 */
	@Override
	public boolean setSelectedPage(JSONObject animotePageObject) {
		return  (animotePageObject != null);
	}
	/**
	 * Walks the top-level keys in the order keys() returns them and uses only the first account
	 * whose "activeUser" is 1. processUserInfo clears the page list before that account's pages
	 * are added. If several pages have "selected" set to 1, the last one becomes the selection.
	 * Any exception, such as a value that is not a JSON object, ends the walk early.
	 */
	@Override
	public void overrideAccountsSetup(JSONObject animoteSettings) {
		boolean hasAnActiveAccount = false;
		try {
			if(animoteSettings!= null) {
				Iterator<String> keys = animoteSettings.keys();
				while( keys.hasNext() ){
					String key = keys.next();
					JSONObject account = animoteSettings.getJSONObject(key);
					boolean authorized = account.has("activeUser") && account.getInt("activeUser")==1;
					if(authorized) {
                        hasAnActiveAccount = true;
						processUserInfo(account);
						JSONArray pages = account.optJSONArray("pages");
						if(pages != null && pages.length()>0) {
							for (int pageCont=0;pageCont<pages.length();pageCont++) {
								JSONObject jsonPage = pages.getJSONObject(pageCont);
								addPageToPagesList(jsonPage);
                                boolean selected = jsonPage.has("selected") && jsonPage.getInt("selected") == 1;
                                if(selected) {
                                    pagesPlugin.setSelectedPage(jsonPage);
                                }

							}
						}
						// only the first active account is used
						break;
					}
				}
			}
		} catch (Exception ex) {
			Log.e("OBVARA ANDROID ", "Caught Exception", ex);
            Crashlytics.logException(ex);
		}
        // With no active account, both plugins are logged out locally. The list is saved either
        // way, so storage matches whatever remains in memory.
        if(!hasAnActiveAccount) {
            logout(true, null, null);
            pagesPlugin.logout(true, null, null);
        }
        persistPagesList();
	}


    /**
     * Requires "id". The other fields are read with getString, which throws JSONException when one
     * is missing; the exception then reaches the caller's catch. A different user id triggers a
     * local logout first. The pages plugin is always logged out and its list cleared, so the
     * caller must rebuild pages and selection afterwards.
     */
    @Override
	protected void processUserInfo(JSONObject animoteUserInfo) throws JSONException {
        if (animoteUserInfo != null && animoteUserInfo.has("id")) {
            String activeUserID = valueForKey("user_id");
            String id = animoteUserInfo.getString("id");
            String email = animoteUserInfo.getString("email");
            String user_name = animoteUserInfo.getString("user_name");
            String display_name = animoteUserInfo.getString("display_name");
            String profile_image_url = animoteUserInfo.getString("profile_image_url");
            if(!id.equals(activeUserID)) {
                this.logout(true, null, null);
            }
            pagesPlugin.logout(true, null, null);
            clearPagesList();
            setValueForKey("user_id", id);
            setValueForKey("user_displayname", display_name);
            if(display_name!=null) {
                setValueForKey("user_settings_display_name", display_name);
            } else {
                setValueForKey("user_settings_display_name", user_name);
            }
            setValueForKey("user_username", user_name);
            setValueForKey("user_email", email);
            setValueForKey("user_firstname", null);
            setValueForKey("user_lastname", null);
            setValueForKey("user_profileimageurl", profile_image_url);
        } else {
            this.logout(true, null, null);
        }
	}

	/**
	 * These three helpers forward to the pages plugin, which owns the list and its storage.
	 */
	private void addPageToPagesList(JSONObject jsonPage) {
        getPagesPlugin().addPageToPagesList(jsonPage);
    }
	private void persistPagesList() {
        getPagesPlugin().persistPagesList();
    }
	private void clearPagesList() {
		getPagesPlugin().clearPagesList();
	}

    /**
     * Legacy check, done only while logged out: it reports true when a non-empty "linkedinUser"
     * string exists in the "plugin_obvara-preferences" shared preferences.
     */
    @Override
    public boolean hasOldVersionUserInformation() {
        boolean result = false;
        if(!isLoggedIn()) {
            SharedPreferences sharedPreferences = getContext().getSharedPreferences("plugin_obvara-preferences", 0);
            try {
                String test = sharedPreferences.getString("linkedinUser", null);
                if(test != null && test.length() > 0) {
                    result = true;
                }
            } catch(Exception ex) {
                Log.e("OBVARA ANDROID ", "Caught Exception", ex);
                Crashlytics.logException(ex);
            }
        }
        return result;
    }

    /**
     * Returns that same legacy string as the display name, or null when logged in or when no value
     * is stored.
     */
    @Override
    public String getOldVersionUserDisplayName() {
        String result = null;
        if(!isLoggedIn() ) {
            SharedPreferences sharedPreferences = getContext().getSharedPreferences("plugin_obvara-preferences", 0);
            try {
                result = sharedPreferences.getString("linkedinUser", null);
            } catch(Exception ex) {
                Log.e("OBVARA ANDROID ", "Caught Exception", ex);
                Crashlytics.logException(ex);
            }
        }
        return result;
    }

    @Override
    public JSONObject getPluginPreferences() {
        JSONObject jsonPreferences = new JSONObject();
        try{
            // The stored enum name is sent as "S" plus its server key. For example, "EVERYONE"
            // becomes "Sanyone", and with nothing stored the default gives "Sconnections-only".
            String privacy_key = valueForKey("privacy", DEFAULT_PRIVACY_PREF.name());
            if(privacy_key != null )  {
                jsonPreferences.put("privacy", "S"+ getPrivacyKey(privacy_key));
            } else {
                jsonPreferences.put("privacy", "N");
            }
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
        return jsonPreferences;
    }

    @Override
    public void overridePreferences(JSONObject animoteSettings) {
        try{
            // A missing "privacy" falls back to "connections-only". The key is stored as an enum
            // name, and any unknown key is stored as "EVERYONE".
            String key = animoteSettings.optString("privacy", getPrivacyKey(DEFAULT_PRIVACY_PREF.name()));
            setValueForKey("privacy", getNameForKey(key));
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
    }

}
