/*
 * Runs the Twitter network plugin. It keeps the user's Twitter accounts as JSON objects in memory,
 * filled from a stored JSON array at construction and rebuilt when overrideAccountsSetup applies a
 * new account map. The active account's identity is copied into the plugin's key values, which
 * isLoggedIn reads back. canHandlePostObject checks whether a post fits the tweet limit, counting
 * each URL at a capped length and adding a charge for media. Logout, trends and friend search each
 * start a background service with a request bundle whose URI becomes the intent data.
 */
package com.obvara.android.mito.plugins.impl.twitter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.obvara.android.mito.MitoActionBarActivity;
import com.obvara.android.mito.authentication.AuthenticationManager;
import com.obvara.android.mito.authentication.AuthenticationManagerFactory;
import com.obvara.android.mito.helpers.URLHelper;
import com.obvara.android.mito.http.webservice.NetworkGetTrendsWS;
import com.obvara.android.mito.http.webservice.NetworkLogoutWS;
import com.obvara.android.mito.http.webservice.NetworkSearchFriendsWS;
import com.obvara.android.mito.login.LoginStrategy;
import com.obvara.android.mito.login.LoginWebViewStrategy;
import com.obvara.android.mito.plugins.MitoPlugin;
import com.obvara.android.mito.plugins.MitoPluginSettings;
import com.obvara.android.mito.plugins.impl.twitter.ui.TwitterPostFragment;
import com.obvara.android.mito.plugins.ui.custompost.CustomPostFragment;
import com.obvara.android.mito.post.MitoNetworkPostCustomizations;
import com.obvara.android.mito.post.MitoPostObject;
import com.obvara.android.mito.settings.CustomSettingsFragment;
import com.obvara.android.mito.settings.twitter.TwitterSettingsFragment;
import com.obvara.android.mito.webservice.WSHelper;
import com.obvara.mito.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TwitterPlugin extends MitoPlugin {

	/**
	 * Characters charged for attached media in canHandlePostObject; one more character is added
	 * with it, so media costs 24 in total.
	 */
	public static final int MEDIA_SIZE_IN_TEXT = 23;
    public static final int LINK_SIZE_IN_TEXT = 23;
    public static final int MAX_TWEET_LENGTH = 140;
    public static final String KIND = "twitter";
    public static final int DEFAULT_ORDER = 2;
    public static final String NAME = "Twitter";
    /**
     * In-memory mirror of the JSON array stored under kTwitterAccountList; logout and
     * clearAccountsList both empty it.
     */
    private ArrayList<JSONObject> twitterAccounts = new ArrayList<JSONObject>();
    
    public TwitterPlugin(Context pContext) {
        super(pContext);
        loadTwitterAccountsFromStorage();
	}
    
    
    /**
     * Appends each stored element in order; a null or empty array adds nothing. Any exception,
     * such as an element that is not an object, stops the loop and keeps the accounts already
     * added.
     */
    private void loadTwitterAccountsFromStorage() {
		try {
			final JSONArray ja = jsonArrayForKey(kTwitterAccountList);
			
			if (ja != null && ja.length() > 0) {
				for(int i=0; i < ja.length(); i++) {
					JSONObject twAccountJSON = ja.getJSONObject(i);
					twitterAccounts.add(twAccountJSON);
				}
			}

		} catch (final Exception e) {
			Log.e("OBVARA ANDROID ", "Caught Exception", e);
			Crashlytics.logException(e);
		}
	}

	private static final String kTwitterAccountList = "twitter_accountlist"; 
	

	public String kind() {
		return KIND;
	}

    public String getNetworkName() {
        return NAME;
    }
    
    public String getPublicNetworkName(){
    	return "Twitter";
    }

    public Drawable getPluginDefaultImage() {
        return getContext().getResources().getDrawable(R.drawable.twitter_icon);
    }

    public static int getPluginDefaultImageId() {
        return R.drawable.twitter_icon;
    }

    public int getDefaultOrder() {
        return DEFAULT_ORDER;
    }

    @Override
	protected LoginStrategy getLoginStrategy() {
    	return new LoginWebViewStrategy();
	}
	
	@Override
	public boolean isLoggedIn() {
		// Login state rests only on the presence of "user_id", which processUserInfo writes and
		// removeUserPreferences clears.
		return hasValueForKey("user_id");
	}

	@Override
	public boolean logout(boolean pLocal,
						  MitoActionBarActivity pCallerContext,
						  MitoPlugin.LogoutCallback pLogoutCallback) {
		// The id is read before removeUserPreferences runs, so the remote request can still name
		// the user.
		final String userId = getLoggedInUserId();
		removeUserPreferences();		
		selectedAccount=null;
		twitterAccounts.clear();
		// Returns true when only local state is cleared. With pLocal false and a callback given,
		// it starts the logout service and returns false; completion is then left to the stored
		// callback, and pCallerContext must be non-null. A null callback always gives a local-only
		// logout.
		boolean result = true;
		if (!pLocal && pLogoutCallback != null) {
			setLogoutCallback(pLogoutCallback);
			result = false;
			final Bundle args = NetworkLogoutWS.buildRequest(getContext(), KIND, userId);
			final Intent intent = new Intent(getContext(), NetworkLogoutWS.class);
			final Uri action = args.getParcelable("com.obvara.android.arg.uri");
			intent.putExtra("com.obvara.android.arg.params", args);
			intent.putExtra("name", KIND);
			intent.setData(action);
			pCallerContext.startService(intent);
		}
		return result;
	}

	@Override
	public Class<? extends CustomSettingsFragment> getSettingsFragmentClass() {
		return TwitterSettingsFragment.class;
	}

	@Override
	public Class<? extends CustomPostFragment> getCustomPostClass() {
		return TwitterPostFragment.class;
	}

    @Override
	public MitoPluginSettings getSettings() {
		return null;
	}

	@Override
	public boolean canHandlePostObject(MitoPostObject mitoPostObject) {
		boolean result = true;

		// An empty post is rejected, and a post whose text is not limited is always accepted.
		if (mitoPostObject.isEmpty()) {
			result = false;
		} else if (mitoPostObject.isPostTextLimited()) {

			MitoNetworkPostCustomizations postCustomization = mitoPostObject.getCustomPostForNetwork(KIND, this);
			// Uses the tweet length of the per-network text, or of the default text if there is
			// none, with URLs counted at their shortened size.
			int size = getTweetLength(postCustomization.getCustomPostText() != null ? postCustomization.getCustomPostText() : mitoPostObject.getDefaultText());
			
			// Example: tweet length 120 plus media gives 120 + 24 = 144, which exceeds 140, so the
			// post is rejected.
			if (mitoPostObject.hasMediaObjects()) {
				size += (MEDIA_SIZE_IN_TEXT + 1);
			}

			if (size > MAX_TWEET_LENGTH) {
				result = false;
			}

		}

		return result;
	}
	
	@Override
	public void overrideAccountsSetup(JSONObject pJson) {
		boolean savedActiveAccount = false;
		// The old list and its stored array are dropped first, so the result reflects only pJson.
		clearAccountsList(); 
        if (pJson != null) {
			try {
				Iterator<String> accountsKeys = pJson.keys();
				while (accountsKeys.hasNext()) {
					String accountKey = accountsKeys.next();
					JSONObject account = pJson.getJSONObject(accountKey);
					boolean isActive = account.has("activeUser") && account.getInt("activeUser") == 1;
					addAccountToAccountsList(account);
					if(isActive) {
						savedActiveAccount = true;
						selectedAccount = account;
						processUserInfo(account);
					}
				}
			} catch (Exception e) {
				Log.e("OBVARA ANDROID ", "Caught Exception", e);
				Crashlytics.logException(e);
			}
		}
    	
    	if(!savedActiveAccount) {
    		// Logout if we don't have any active account
    		logout(true, null, null);
    	}
    	
    	// A local logout above also empties twitterAccounts, so the array is written only when an
    	// active account was found.
    	if(twitterAccounts.size()>0){
    		persistAccountsList();
    	}
	}

	@Override
	protected void processUserInfo(JSONObject userInfo) {
		// A null object or one without "id" logs out locally instead of writing anything.
		if(userInfo==null || (userInfo!=null && !userInfo.has("id"))){
			logout(true, null, null);
		}else{
			// optString yields "" for a missing field, so absent values are stored as empty
			// strings.
			final String activeUserID = valueForKey("user_id");
			final String id = userInfo.optString("id");
			final String email = userInfo.optString("email");
			final String user_name = userInfo.optString("user_name");
			final String display_name = userInfo.optString("display_name");
			final String profile_image_url = userInfo.optString("profile_image_url");
			
			// A different id clears the stored user preferences before the new identity is
			// written. selectedAccount and twitterAccounts are kept.
			if (!id.equals(activeUserID)){
                removeUserPreferences();
            }
			
			setValueForKey("user_id", id);
			setValueForKey("user_displayname", display_name);
			
			// Example: "jdoe" becomes "@jdoe", "@jdoe" stays as is, and an empty user name falls
			// back to display_name.
			if(user_name!=null && user_name.length()>0){
				if(user_name.startsWith("@")){
					setValueForKey("user_settings_display_name", user_name);
				} else {
					setValueForKey("user_settings_display_name", "@" + user_name);
				}
			} else {
				setValueForKey("user_settings_display_name", display_name);
			}
			
			setValueForKey("user_username", user_name);
			setValueForKey("user_email", email);
			// Name parts are cleared because the account object supplies only a display name.
			setValueForKey("user_firstname", null);
			setValueForKey("user_lastname", null);
			setValueForKey("user_profileimageurl", profile_image_url);
		}
	}

	/**
	 * Rewrites the whole stored array from the in-memory list; on JSONException it clears both the
	 * list and the stored key.
	 */
	private void persistAccountsList() {
		try {
			JSONArray ja = new JSONArray();
			for (JSONObject twitterAccount : twitterAccounts) {
				ja.put(twitterAccount);
			}
			setJSONArrayForKey(kTwitterAccountList, ja);
		} catch (JSONException e) {
			Log.e("OBVARA ANDROID ", "Caught Exception", e);
			Crashlytics.logException(e);
			clearAccountsList();
		}
	}

	private void addAccountToAccountsList(JSONObject account) {
		twitterAccounts.add(account);
	}

	/**
	 * Recreates the list if it is null, empties it otherwise, and removes the stored array.
	 */
	private void clearAccountsList() {
		if (twitterAccounts == null) {
			twitterAccounts = new ArrayList<JSONObject>();
		} else {
			twitterAccounts.clear();
		}
		removeValueForKey(kTwitterAccountList);
	}

	
	@Override
	public void onLoginCallback() {
		setPluginInUse(true);
	}

	/**
	 * Sends the access token, the locale string (for example "en_US"), the kind and the user id;
	 * startService returns at once, so nothing comes back here.
	 */
	@Override
	public void loadHashTags() {
		final Locale currentLocale = getContext().getResources().getConfiguration().locale;
		final AuthenticationManager authenticationManager = AuthenticationManagerFactory.getAuthenticationManager(getContext());
		final String accessToken = authenticationManager.getAccessToken();
		final Bundle args = WSHelper.getNetworkTrends(accessToken, currentLocale.toString(), kind(), getLoggedInUserId());
		final Uri action = args.getParcelable("com.obvara.android.arg.uri");
		final Intent serviceIntent = new Intent(getContext(), NetworkGetTrendsWS.class);
		serviceIntent.putExtra("com.obvara.android.arg.params", args);
		serviceIntent.setData(action);
		getContext().startService(serviceIntent);
	}

	@Override
	public void loadFriends() {
		final Locale currentLocale = getContext().getResources().getConfiguration().locale;
		final AuthenticationManager authenticationManager = AuthenticationManagerFactory.getAuthenticationManager(getContext());
		final String accessToken = authenticationManager.getAccessToken();
		// Friend search is built the same way as loadHashTags, and the intent also carries the
		// kind as "provider".
		final Bundle args = WSHelper.getNetworkSearchFriends(accessToken, currentLocale.toString(), kind(), "", getLoggedInUserId());
		final Uri action = args.getParcelable("com.obvara.android.arg.uri");
		final Intent serviceIntent = new Intent(getContext(), NetworkSearchFriendsWS.class);
		serviceIntent.putExtra("provider",TwitterPlugin.KIND);
		serviceIntent.putExtra("com.obvara.android.arg.params", args);
		serviceIntent.setData(action);
		getContext().startService(serviceIntent);
	}

	@Override
	public MitoNetworkPostCustomizations getCustomPostCustomization() {
		return new TwitterPostCustomizations(this.getContext());
	}
	

	public JSONObject getSelectedAccount() {
		return selectedAccount;
	}

	private static final String REGEX_URL_PATTERN = "\\(?\\b(https?://|www[.])[-A-Za-z0-9+&@#/%?=~_()|!:,.;]*[-A-Za-z0-9+&@#/%=~_()|]";
	/**
	 * The account marked active by overrideAccountsSetup; it is null after logout or when no
	 * account was active.
	 */
	private JSONObject selectedAccount;

	public static int getTweetLength(String pText) {
		Pattern pattern = Pattern.compile(REGEX_URL_PATTERN);
		Matcher matcher = pattern.matcher(pText);
		while (matcher.find()) {
			final String urlStr = matcher.group();
			String urlReplacement = urlStr;
			// Strips the surrounding parentheses so they are kept in the text and only the inner
			// URL is measured.
			if (urlReplacement.startsWith("(") && urlReplacement.endsWith(")")) {
				urlReplacement = urlReplacement.substring(1, urlReplacement.length() - 1);
			}

			String minimumSizeUrl = URLHelper.getMinimunURL(urlReplacement);

			urlReplacement = minimumSizeUrl;
			if (urlReplacement.contains("vimeo.com") || urlReplacement.contains("youtu.be") || urlReplacement.contains("evpo.st")) {
				// These hosts are counted as written
			} else if (urlReplacement.length() > LINK_SIZE_IN_TEXT - 1) {
				if (urlReplacement.startsWith("https://")) {
					urlReplacement = "1234567890123456789012"; // 22 characters
				} else {
					urlReplacement = "12345678901234567890123"; // 23 characters
				}
			}

			// replace swaps every copy of the match, while the matcher keeps scanning the original
			// text.
			pText = pText.replace(urlStr, urlReplacement);
		}

		return pText.trim().length();
	}

	@Override
	public boolean hasOldVersionUserInformation() {
		boolean result = false;
		if(!isLoggedIn()){
			SharedPreferences sharedPreferences = getContext().getSharedPreferences("plugin_obvara-preferences", Context.MODE_PRIVATE);
			try {
				String oldUser = sharedPreferences.getString("twitterUser", null);
				result = oldUser!=null && oldUser.length()>0;
			} catch (Exception e) {
				Log.e("OBVARA ANDROID ", "Caught Exception", e);
				Crashlytics.logException(e);
			}
		}
		
		return result;
	}

	@Override
	public String getOldVersionUserDisplayName() {
		String result = null;
		if(!isLoggedIn()){
			SharedPreferences sharedPreferences = getContext().getSharedPreferences("plugin_obvara-preferences", Context.MODE_PRIVATE);
			try {
				result = sharedPreferences.getString("twitterUser", null);
			} catch (Exception e) {
				Log.e("OBVARA ANDROID ", "Caught Exception", e);
				Crashlytics.logException(e);
			}
		}
		
		return result;
	}
    
	
	@Override
    public JSONObject getPluginPreferences() {
    	final JSONObject preferences = new JSONObject();
    	try {
    		boolean shareLocation = valueForKey("shareYourLocation", false);
			// The flag is sent as "B" followed by the boolean, for example "Btrue".
			preferences.put("shareYourLocation", "B" + shareLocation);
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
    	return preferences;
    }
    
    @Override
    public void overridePreferences(JSONObject pJsonSettings) {
    	try {
    		// A missing key stores false; a null argument throws inside the try, so nothing is
    		// written.
    		boolean shareLocation = pJsonSettings.optBoolean("shareYourLocation", false);
    		setValueForKey("shareYourLocation", shareLocation);
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
    }
}
