/*
 * Plugin for the "email" network: supplies its name, icon, order, email login strategy, settings
 * fragment and custom-post fragment, and keeps the logged-in account in the plugin's key-value
 * store under "user_id" and related keys. Server account data enters through
 * overrideAccountsSetup, which hands each active account to processUserInfo; when no account is
 * active, or an account has no id, a local logout clears the stored user. getDatabaseInstance
 * lazily creates the MailDatabase that keeps recent contacts, and isInUse needs both post
 * recipients and a logged-in user.
 */
package com.obvara.android.mito.plugins.impl.mail;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.obvara.android.mito.MitoActionBarActivity;
import com.obvara.android.mito.http.webservice.NetworkLogoutWS;
import com.obvara.android.mito.login.EmailLoginStrategy;
import com.obvara.android.mito.login.LoginStrategy;
import com.obvara.android.mito.plugins.MitoPlugin;
import com.obvara.android.mito.plugins.MitoPluginSettings;
import com.obvara.android.mito.plugins.impl.mail.ui.MailCustomPostFragment;
import com.obvara.android.mito.plugins.ui.custompost.CustomPostFragment;
import com.obvara.android.mito.post.MitoNetworkPostCustomizations;
import com.obvara.android.mito.post.MitoPostObject;
import com.obvara.android.mito.settings.CustomSettingsFragment;
import com.obvara.android.mito.settings.email.EmailSettingsFragment;
import com.obvara.mito.R;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MailPlugin extends MitoPlugin {
	
	private MailDatabase databaseInstance = null;
    public final static String ACTIVE_USER = "activeUser";

	public final static String KIND = "email";
	public final static String NAME = "Mail";
	public final static int DEFAULT_ORDER = 8;

	/**
	 * Key under which MailDatabase keeps the recent-contacts JSON object in this plugin's storage.
	 */
	public static String kRECENT_CONTACTS = "RECENT_CONTACTS";
	
	private final String ID = "id";
	private final String EMAIL = "email";
	private final String USER_NAME = "user_name";

	public MailPlugin(Context context) {
		super(context);
	}

	/**
	 * The first call creates the database; the second null check inside the lock stops two threads
	 * that both saw null from each building one.
	 */
	public MailDatabase getDatabaseInstance(){
		if (databaseInstance==null){
			synchronized (MailDatabase.class) {
				if (databaseInstance==null){
					databaseInstance = new MailDatabase(this);
				}
			}
		}
		return databaseInstance;
	}
	
	@Override
	public boolean isInUse() {
		boolean kind = false;
		boolean activeUserId = false;
		
		MitoPostObject postObject = MitoPostObject.getInstance(this.getContext());
		if (postObject != null){
			// The customization stored for KIND must be a MailPostCustomizations, or the cast
			// throws.
			MailPostCustomizations custom = (MailPostCustomizations) postObject.getCustomPostForNetwork(KIND, this);
			if(custom != null){
				if(custom.getContacts() != null && custom.getContacts().size() > 0){
					kind = true;
				}
			}
		}
		if(hasValueForKey("user_id")){
			activeUserId = true;
		}
		
		// Both must hold: a post with at least one contact and no stored "user_id" still gives
		// false.
		return kind&&activeUserId;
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
	public Drawable getPluginDefaultImage() {
		return  getContext().getResources().getDrawable(R.drawable.mail_icon);
	}

	public static int getPluginDefaultImageId(){
		return R.drawable.mail_icon;
	}

	@Override
	public int getDefaultOrder() {
		return DEFAULT_ORDER;
	}

	@Override
	protected LoginStrategy getLoginStrategy() {
		return new EmailLoginStrategy();
	}

	@Override
	public boolean isLoggedIn() {
		return hasValueForKey("user_id");
	}

  @Override
  public Class<? extends CustomSettingsFragment> getSettingsFragmentClass() {
    return EmailSettingsFragment.class;
  }

	@Override
	public Class<? extends CustomPostFragment> getCustomPostClass() {
		return MailCustomPostFragment.class;
	}

	@Override
	public boolean logout(boolean localLogout, MitoActionBarActivity caller, LogoutCallback callback) {

		// The id is read before removeUserPreferences runs, and the server request built below
		// uses it.
		String id = getLoggedInUserId();
		
        removeUserPreferences();
		
		// Only a non-local logout with a callback contacts the server; it starts NetworkLogoutWS
		// and returns false. Every other case returns true after the local clear, and never
		// touches caller, so callers pass null for it.
		if (!localLogout && callback != null) {
			setLogoutCallback(callback);
			Bundle args = NetworkLogoutWS.buildRequest(getContext(), KIND, id);
            
			Intent intent = new Intent(getContext(), NetworkLogoutWS.class);
			// The request URI from the bundle becomes the intent data, and the whole bundle goes
			// along as the params extra.
			Uri uri = args.getParcelable("com.obvara.android.arg.uri");
			intent.putExtra("com.obvara.android.arg.params", args);
			intent.putExtra("name", KIND);
			intent.setData(uri);
			caller.startService(intent);
			
			return false;
		}
		
		return true;
	}

	@Override
	public MitoPluginSettings getSettings() {
		return null;
	}

	@Override
	public boolean canHandlePostObject(MitoPostObject postObject) {
		boolean canHandle = true;
		if (postObject.isEmpty()) {
			canHandle = false;
		} else {
			MailPostCustomizations mailCustom = (MailPostCustomizations) postObject
					.getCustomPostForNetwork(KIND, this);
			if (mailCustom != null && mailCustom.hasContacts()) {
			}
		}
		return canHandle;
	}

	private boolean hasContactsInPost(
			MitoNetworkPostCustomizations mailCustom) {
		return false;
	}

	@Override
	public void overrideAccountsSetup(JSONObject accounts) {

		// Only accounts whose "activeUser" is exactly 1 are processed. For example, with
		// {"a":{"activeUser":0},"b":{"activeUser":1,...}} only b reaches processUserInfo. If
		// several are active, each runs in key order and the last one's values remain stored.
		boolean hasAnActiveAccount = false;
		if (accounts != null) {
			try {
				Iterator<String> keys = accounts.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					JSONObject o = (JSONObject) accounts.getJSONObject(key);
					boolean activeUser = false;
					if(o.has(MailPlugin.ACTIVE_USER)){
						activeUser = (o.getInt(MailPlugin.ACTIVE_USER) == 1 ? true : false); 
					}
					
					if (activeUser) {
						hasAnActiveAccount = true;
						processUserInfo(o);
					}
				}
			} catch (Exception e) {
				Log.e("OBVARA ANDROID ", "Caught Exception", e);
				Crashlytics.logException(e);
			}
		}

		// A null accounts object, or no account marked active, ends in a local logout; an
		// exception after an active account was processed skips this.
		if (!hasAnActiveAccount) {
			logout(true, null, null);
		}

	}

	@Override
	protected void processUserInfo(JSONObject accountInfo) throws JSONException {
		// With no id nothing is stored and the current user is logged out locally.
		if(accountInfo == null || !accountInfo.has("id")) {
			logout(true, null, null);
			return;
		}
		String activeEMailID = valueForKey("user_id"); // id active

		// getString throws JSONException when email or user_name is missing, before anything is
		// logged out or changed.
		String id = accountInfo.getString(ID);
		String email = accountInfo.getString(EMAIL);
		String userName = accountInfo.getString(USER_NAME);

		// a different account becomes active: log out the previous one first
		if (!id.equals(activeEMailID)) {
			logout(true, null, null);
		}
		
		// The email is also stored as the settings display name, username and address, and the
		// first and last names are reset to null.
		setValueForKey("user_id", id);
		setValueForKey("user_displayname", userName);
		setValueForKey("user_settings_display_name", email);

        setValueForKey("user_username", email);
        setValueForKey("user_email", email);
		setValueForKey("user_firstname", null);
		setValueForKey("user_lastname", null);

	}

	@Override
	public void onLoginCallback() {
		this.setPluginInUse(true);
	}

    @Override
    public JSONObject getPluginPreferences() {
        JSONObject j = new JSONObject();

        return j;
    }

    @Override
    public void overridePreferences(JSONObject results) {
    }
    
	@Override
	public void loadHashTags() {
	}

	@Override
	public void loadFriends() {
	}

	@Override
	public MitoNetworkPostCustomizations getCustomPostCustomization() {
		// Each call returns a new, empty customization with no contacts.
		return new MailPostCustomizations(getContext());
	}

	@Override
	public boolean hasOldVersionUserInformation() {
		return false;	//There is no old account period
	}

	@Override
	public String getOldVersionUserDisplayName() {
		return null;
	}
}
