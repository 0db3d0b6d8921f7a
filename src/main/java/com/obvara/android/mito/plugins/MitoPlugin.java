/*
 * Abstract base for one network integration: subclasses supply identity, login, posting and
 * preference behaviour, and this class keeps per-plugin state in a private SharedPreferences file
 * named after kind(). The constructor opens that file, asks the subclass for its default order and
 * login strategy, then reads any saved order. Because of this, kind(), getDefaultOrder() and
 * getLoginStrategy() run before any subclass field initialisers or constructor body. Login
 * requests are passed to the LoginStrategy. A login response comes back through
 * updateUserLoginInformationOnNetwork, which hands the user object to processUserInfo and then
 * calls onLoginCallback. The typed key/value helpers commit each write at once, and
 * MitoPluginSettings uses them to read stored user details.
 */
package com.obvara.android.mito.plugins;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.obvara.android.mito.MitoActionBarActivity;
import com.obvara.android.mito.http.webservice.StorePluginsPreferencesWS;
import com.obvara.android.mito.login.LoginStrategy;
import com.obvara.android.mito.model.Page;
import com.obvara.android.mito.plugins.ui.custompost.CustomPostFragment;
import com.obvara.android.mito.post.MitoNetworkPostCustomizations;
import com.obvara.android.mito.post.MitoPostObject;
import com.obvara.android.mito.settings.CustomSettingsFragment;
import com.obvara.android.mito.settings.MitoPluginSettingsActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class MitoPlugin {
	
	public final static String USER = "user";
	public final static String USER_PROFILE = "user_profile";

	/* FROM SERVICE, CALLER OR CALLBACK CONSTANTS */
	public final static String DEFAULT_FROM = "default_from";
	public final static String FROM_EXTRA = "from";
	public final static String FROM_LOGIN_USER_ID = "login_user_id";
	public final static String FROM_TUMBLR_LOGIN = "from_login";
	public final static String SETTINGS_FROM = "settings_from";
	
	/* PAGES PLUGIN CONSTANTS */
	public final static String SELECTED = "selected";
	
	/* POSTING PLUGIN CONSTANTS */
	public final static int DEFAULT_ORDER = 1;
	
	public final static String PRIVACY_PREF = "privacy";
	public final static String SHARE_YOUR_LOCATION = "shareYourLocation";
	
	public final static String kPluginOrderInSettings = "user_plugin_order";
	
	/* INTENT CONSTANTS */
	public final static String NETWORK_EXTRA = "network";
	public final static String KIND_EXTRA = "name";
	public final static String USER_EXTRA = "user";
	
	public final static String NAME = "";
	public final static String KIND = "";
	
	/* PREFERENCES TYPE */
	public static final String PREF_STRING_TYPE = "S";
	public static final String PREF_JSONOBJECT_TYPE = "O";
	public static final String PREF_JSONARRAY_TYPE = "R";
	public static final String PREF_BOOLEAN_TYPE = "B";
	public static final String PREF_INT_TYPE = "I";
	public static final String PREF_NULL_TYPE = "N";
	
	/**
	 * Keys for the user details kept in this plugin's preferences file. getLoggedInUserDisplayName
	 * and MitoPluginSettings read them back.
	 */
	public interface UserSharedPrefKeys {
		public static final String kPluginUserID = "user_id";
		public static final String kPluginUsername = "user_username";
		public static final String kPluginUserFirstName = "user_firstname";
		public static final String kPluginUserLastName = "user_lastname";
		public static final String kPluginUserEMail = "user_email";
		public static final String kPluginUserDisplayName = "user_displayname";
		public static final String kPluginUserSettingsDisplayName = "user_settings_display_name";
		public static final String kPluginUserProfileImageURL = "user_profileimageurl";
	}
	
	public interface UserJSONInfo {
		// Basic profile
		public static final String ID = "id";
		public static final String USER_NAME = "user_name";
		public static final String NAME = "name";
		public static final String DISPLAY_NAME = "display_name";
		public static final String EMAIL = "email";
		public static final String PROFILE_IMAGE_URL = "profile_image_url";
		// User profile
		public static final String SCREEN_NAME = "screen_name";
	}
	
	/**
	 * Preference key for the in-use flag. When the key is absent, the plugin counts as not in use.
	 */
	private static final String kPluginInUse = "inUse";
	protected final String ACTIVE_USER = "activeUser";

	/**
	 * Prefix for the preferences file name, so each kind gets its own file; a kind of "tumblr"
	 * uses "prefs_tumblr".
	 */
	private final String kPreferencesPrefix = "prefs_";

	/**
	 * Kept only in memory and starts as true on every construction. Nothing in this class writes
	 * it to preferences.
	 */
	private boolean online = true;
	
	private Context context;
	
	/**
	 * Starts at getDefaultOrder() and is replaced by the stored value when one exists.
	 * setOrderInSettings keeps this field and the stored value in step.
	 */
	protected int orderInSettings;
	
	private SharedPreferences sharedPreferences;
	
	protected LoginStrategy loginStrategy;
	
	/**
	 * Held only in memory and null until setAccessToken is called.
	 */
	private String accessToken = null;
	
	/**
	 * Notified by onRemoteLogoutFinished and then cleared, so each registration fires at most
	 * once.
	 */
	LogoutCallback logoutCallback;
	
	/**
	 * The order of steps matters here: sharedPreferences must be assigned before
	 * loadFromPreferences reads it, and the default order must be set first so that a saved order
	 * can replace it.
	 */
	public MitoPlugin(Context c) {
		context = c;
		// kind() is called on a partly built subclass, so it must return a fixed value that does
		// not depend on subclass fields, or the file name will differ between runs.
		sharedPreferences = c.getSharedPreferences(kPreferencesPrefix+kind(), Context.MODE_PRIVATE);
		orderInSettings = getDefaultOrder();
		loginStrategy = getLoginStrategy();
		loadFromPreferences();
	}
	
	public abstract String kind();
	
	public abstract String getNetworkName();

	public abstract String getPublicNetworkName();	
	
	public abstract boolean isLoggedIn();
	
	public abstract MitoPluginSettings getSettings();
	
	public abstract int getDefaultOrder();

	public abstract boolean logout(boolean deleteData, MitoActionBarActivity ma, LogoutCallback callback);
	
	public abstract void onLoginCallback();
	
	//Post related methods
	public abstract boolean canHandlePostObject(MitoPostObject postObject);
	
	public abstract Class<? extends CustomPostFragment> getCustomPostClass();
	
	public abstract Class<? extends CustomSettingsFragment> getSettingsFragmentClass();
	
	public abstract Drawable getPluginDefaultImage();
	
	public abstract String getOldVersionUserDisplayName();

	public abstract boolean hasOldVersionUserInformation();
	
	//Load Social graph
	public abstract void loadFriends();
	
	public abstract void loadHashTags();
	
	public abstract MitoNetworkPostCustomizations getCustomPostCustomization();
	
	public abstract JSONObject getPluginPreferences();
	
	public abstract void overridePreferences(JSONObject preferences);
	
	public abstract void overrideAccountsSetup(JSONObject accountSetup);
	
	protected abstract LoginStrategy getLoginStrategy();
	
	/*
	 * Common methods
	 */
	private void loadFromPreferences(){
		// Only a saved order replaces the default. SharedPreferences.getInt throws
		// ClassCastException if the key holds a value of another type.
		if (hasValueForKey(kPluginOrderInSettings)) {
			orderInSettings = valueForKey(kPluginOrderInSettings, getDefaultOrder());
		}
	}
	
	/**
	 * A second call after the callback has fired does nothing, because the callback is cleared
	 * right after it runs.
	 */
	public void onRemoteLogoutFinished(){
		if(logoutCallback != null){
			logoutCallback.onPluginDidLogout();
		}
		logoutCallback = null;
	}
	
	public void setLogoutCallback(LogoutCallback callback){
		logoutCallback = callback;
	}
	
	/**
	 * The overloads without a from argument pass DEFAULT_FROM. If the subclass returned no login
	 * strategy, every login call silently does nothing.
	 */
	public void login(android.support.v4.app.Fragment fragment, int request_code) {
		this.login(fragment, request_code, DEFAULT_FROM);
	}
	
	public void login(android.support.v4.app.Fragment fragment, int request_code, String from) {
		if (loginStrategy != null) {
			loginStrategy.showLogin(fragment, request_code, (MitoPlugin)this, from);
		}
	}
    
    public void login(Activity activity, int request_code) {
		this.login(activity, request_code, DEFAULT_FROM);
	}
	
	public void login(Activity activity, int request_code, String from) {
		if (loginStrategy != null) {
			loginStrategy.showLogin(activity, request_code, (MitoPlugin)this, from);
		}
	}
    
    public interface LogoutCallback {
    	public void onPluginDidLogout();
    }
    
    public Context getContext() {
		return context;
	}

    public String getAccessToken() {
    	return accessToken;
    }
    
    public void setAccessToken(String accessToken) {
    	this.accessToken = accessToken;
    }
    
	/**
	 * Returns a boolean indicating if this plugin is in use
	 * @return the pluginInUse
	 */
	public boolean isInUse() {
		boolean res = false;
		// A missing key and a stored false both give false, so a freshly installed plugin reports
		// not in use until setPluginInUse(true) is called.
		if(hasValueForKey(kPluginInUse)){
			res = valueForKey(kPluginInUse, false);
		}
		else{
			res = false;
		}
		return res;
	}

	/**
	 * @param pluginInUse the pluginInUse to set
	 * 
	 * This method just sets the flag.
	 */
	public void setPluginInUse(boolean pluginInUse) {
		setValueForKey(kPluginInUse, pluginInUse);
	}
	
	public boolean isOnline(){
		return this.online;
	}
	
	public void setOnline(boolean online){
		this.online = online;
	}
	
	/*
	 * Page Plugin methods
	 */
	
	public boolean isPagesPlugin() {
		return false;
	}

	/**
	 * The base getPagesPlugin returns null, so this is true only for subclasses that override it.
	 */
	public boolean hasPagesPlugin() {
		return getPagesPlugin() != null;
	}
	
	/**
	 * Base defaults for the page hooks: no parent, no pages plugin, no selected page, and
	 * setSelectedPage reports failure. Page-aware subclasses override these.
	 */
	public MitoPlugin getParentPlugin() {
		return null;
	}
	
	public Page getSelectedPage() {
		return null;
	}
	
	public boolean setSelectedPage(JSONObject options) {
		return false;
	}
	
	public MitoPlugin getPagesPlugin() {
		return null;
	}
	
	public boolean hasSelectedPage() {
		return false;
	}
	
	/**
	 * Clears the stored user details together with the in-use flag and the saved order, so a
	 * plugin constructed later falls back to getDefaultOrder(). Each removal commits separately.
	 * The in-memory orderInSettings keeps its current value until it is set again.
	 */
	public void removeUserPreferences() {
		removeValueForKey(UserSharedPrefKeys.kPluginUsername);
        removeValueForKey(UserSharedPrefKeys.kPluginUserFirstName);
        removeValueForKey(UserSharedPrefKeys.kPluginUserLastName);
        removeValueForKey(UserSharedPrefKeys.kPluginUserEMail);
        removeValueForKey(UserSharedPrefKeys.kPluginUserID);
        removeValueForKey(UserSharedPrefKeys.kPluginUserDisplayName);
        removeValueForKey(UserSharedPrefKeys.kPluginUserSettingsDisplayName);
        removeValueForKey(kPluginInUse);
        removeValueForKey(kPluginOrderInSettings);
	}
	
	/**
	 * Builds and starts the settings intent with the context that is passed in, without waiting
	 * for a result. The extras identify the plugin by kind and mark the caller as the settings
	 * flow.
	 */
	public void showSettingsForPlugin(Context activity, boolean fromLogin, String loginUserId) {
		Intent plugSettings = new Intent(activity, MitoPluginSettingsActivity.class);
		plugSettings.putExtra(KIND_EXTRA, kind());
		plugSettings.putExtra(FROM_EXTRA, SETTINGS_FROM);
		plugSettings.putExtra(FROM_TUMBLR_LOGIN, fromLogin);
		plugSettings.putExtra(FROM_LOGIN_USER_ID, loginUserId);
		activity.startActivity(plugSettings);
	}

	/**
	 * Uses the same extras as showSettingsForPlugin, but builds the intent with the plugin's own
	 * context and starts it for a result. The caller's onActivityResult then receives
	 * request_code.
	 */
	public void showSettingsWithActivityForPlugin(Activity activity, boolean fromLogin, String loginUserId, int request_code) {
		Intent plugSettings = new Intent(context, MitoPluginSettingsActivity.class);
		plugSettings.putExtra(KIND_EXTRA, kind());
		plugSettings.putExtra(FROM_EXTRA, SETTINGS_FROM);
		plugSettings.putExtra(FROM_TUMBLR_LOGIN, fromLogin);
		plugSettings.putExtra(FROM_LOGIN_USER_ID, loginUserId);
		activity.startActivityForResult(plugSettings, request_code);
		
	}
	
	/**
	 * Returns null when no user id has been stored.
	 */
	public String getLoggedInUserId() {
		return valueForKey(UserSharedPrefKeys.kPluginUserID);
	}
	
	/**
	 * Takes the first stored value that is neither null nor empty, in this order: display name,
	 * email, username, first name. If all four are missing or empty, it returns the stored id,
	 * which may be null. With an empty display name and a stored email, the email is returned.
	 */
	public String getLoggedInUserDisplayName() {
		String ret = null;
		ret = valueForKey(UserSharedPrefKeys.kPluginUserDisplayName);
		if (ret == null || ret.length() <= 0) {
			ret = valueForKey(UserSharedPrefKeys.kPluginUserEMail);
			if (ret == null || ret.length() <= 0) {
				ret = valueForKey(UserSharedPrefKeys.kPluginUsername);
				if (ret == null || ret.length() <= 0) {
					ret = valueForKey(UserSharedPrefKeys.kPluginUserFirstName);
					if (ret == null || ret.length() <= 0) {
						ret = getLoggedInUserId();
					}
				}
			}
		}
		return ret;
	}
	
	// Key value storage methods
	public boolean hasValueForKey(String key) {
		return sharedPreferences.contains(key);
	}
	
	/**
	 * Every write helper opens its own editor and calls commit, which writes synchronously.
	 * Separate calls are therefore separate disk writes, not one batch.
	 */
	public void removeValueForKey(String key) {
		Editor editor = sharedPreferences.edit();
		editor.remove(key);
		editor.commit();
	}
	
	/**
	 * A null value removes the key instead of storing anything, so hasValueForKey becomes false
	 * for that key.
	 */
	public	void setValueForKey(String key, String value) {
		if (value == null) {
			removeValueForKey(key);
		} else {
			Editor editor = sharedPreferences.edit();
			editor.putString(key, value);
			editor.commit();
		}
	}
	
	/**
	 * Returns null when the key is absent, so callers cannot tell a missing key from a removed
	 * one.
	 */
	public	String valueForKey(String key) {
		return sharedPreferences.getString(key, null);
	}
	
	public	String valueForKey(String key, String defValue) {
		return sharedPreferences.getString(key, defValue);
	}
	
	/**
	 * Java chooses among these typed overloads by the static type of the value. A value stored as
	 * int must be read with the int getter, because SharedPreferences throws ClassCastException on
	 * a type mismatch.
	 */
	public void setValueForKey(String key, int value) {
		Editor editor = sharedPreferences.edit();
		editor.putInt(key, value);
		editor.commit();
	}
	
	public int valueForKey(String key, int defValue) {
		return sharedPreferences.getInt(key, defValue);
	}
	
	public void setValueForKey(String key, long value) {
		Editor editor = sharedPreferences.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	public long valueForKey(String key, long defValue) {
		return sharedPreferences.getLong(key, defValue);
	}
	
	public void setValueForKey(String key, boolean value) {
		Editor editor = sharedPreferences.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	public boolean valueForKey(String key, boolean defValue) {
		return sharedPreferences.getBoolean(key, defValue);
	}
	
	public void setValueForKey(String key, float value) {
		Editor editor = sharedPreferences.edit();
		editor.putFloat(key, value);
		editor.commit();
	}

	public float valueForKey(String key, float defValue) {
		return sharedPreferences.getFloat(key, defValue);
	}
	
	/**
	 * Stores the JSON as its string form. A null value removes the key, as in the string setter.
	 */
	public	void setJSONObjectForKey(String key, JSONObject value) throws JSONException {
		if (value == null) {
			removeValueForKey(key);
		} else {
			Editor editor = sharedPreferences.edit();
			editor.putString(key, value.toString());
			editor.commit();
		}
	}
	
	/**
	 * Returns null when the key is absent. Otherwise it parses the stored string and throws
	 * JSONException if the string is not a JSON object.
	 */
	public	JSONObject jsonObjectForKey(String key) throws JSONException {
		JSONObject ret = null;
		if (hasValueForKey(key) == false) {
			ret = null;
		} else {
			String jsonString = sharedPreferences.getString(key, "{}");
			ret = new JSONObject(jsonString);
		}
		return ret;
	}
	
	public	void setJSONArrayForKey(String key, JSONArray value) throws JSONException {
		if (value == null) {
			removeValueForKey(key);
		} else {
			Editor editor = sharedPreferences.edit();
			editor.putString(key, value.toString());
			editor.commit();
		}
	}
	
	/**
	 * Works like jsonObjectForKey but parses an array, so a stored object string throws
	 * JSONException here.
	 */
	public	JSONArray jsonArrayForKey(String key) throws JSONException {
		JSONArray ret = null;
		if (hasValueForKey(key) == false) {
			ret = null;
		} else {
			String jsonString = sharedPreferences.getString(key, "{}");
			ret = new JSONArray(jsonString);
		}
		return ret;
	}
	
	/**
	 * Order methods
	 */
	public void setOrderInSettings(int order) {
		// The order is stored first, then the field is updated, then the same order is passed to
		// any pages plugin, so a plugin and its pages plugin keep the same position in settings.
		setValueForKey(kPluginOrderInSettings, order);
		this.orderInSettings = order;
		if (hasPagesPlugin()) {
			getPagesPlugin().setOrderInSettings(order);
		}
		
	}
	
	public int getOrderInSettings() {
		return orderInSettings;
	}
	
	//Handles the convention to store the user information 
	public void updateUserLoginInformationOnNetwork(JSONObject response) {
		// Only a response that contains a user object triggers processUserInfo and
		// onLoginCallback. Without one, nothing happens. A JSONException thrown by processUserInfo
		// is logged and reported, and onLoginCallback is then skipped.
		try{
			if (response.has(USER)) {
				JSONObject user = response.getJSONObject(USER);
				
				// To be overridden for each plugin, call processUserInfo passing the correspondent
				// JSONObject available on the access token response
				processUserInfo(user);
				
				onLoginCallback();
			}
		}catch (JSONException e) {
			Log.e("OBVARA ANDROID ", "Caught Exception", e);
			Crashlytics.logException(e);
		}

	}
	
	/**
	 * Implemented by each plugin to store the user information
	 * contained in the given JSONObject.
	 * @param user_object
	 * @throws JSONException 
	 */
	protected abstract void processUserInfo(JSONObject user_object) throws JSONException;

    /**
     * Two plugins are equal when their kinds are equal, whatever their other state. hashCode also
     * uses kind, so the two methods agree in hash-based collections.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof MitoPlugin && ((MitoPlugin)o).kind().equals(this.kind());
    }

    @Override
    public int hashCode() {
        return kind().hashCode();
    }
	
	/**
	 * Stores the plugin user preferences on the server through StorePluginsPreferencesWS.
	 */
	public void storePluginPreferences(Context caller) {
		// Nothing is started when buildRequest returns null. Otherwise the whole bundle is sent as
		// an extra and its URI as the intent data, and the service is started through the caller
		// rather than through the plugin's context.
		JSONObject preferences = getPluginPreferences(); 
		Bundle params = StorePluginsPreferencesWS.buildRequest(getContext(), preferences, kind());
		if (params  != null) {
			android.content.Intent svcIntent = new android.content.Intent(getContext(), StorePluginsPreferencesWS.class);
			Uri data = (Uri) params.getParcelable("com.obvara.android.arg.uri");
			svcIntent.putExtra("com.obvara.android.arg.params", params);
			svcIntent.setData(data);
			caller.startService(svcIntent);
		}
	}
}
