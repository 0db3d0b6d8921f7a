/*
 * Connects Dropbox to the plugin framework: account state is kept in plugin key/value storage, and
 * upload preferences decide which posts the plugin accepts. Account sync goes through
 * overrideAccountsSetup, which hands the first active account to processUserInfo. If no account is
 * active, it falls back to a local logout. A full logout clears local state and then starts
 * NetworkLogoutWS. The caller is told through the stored callback, not through the return value.
 * DropboxPostCustomizations reads the same upload keys and defaults when it fills per-post flags.
 */
package com.obvara.android.mito.plugins.impl.dropbox;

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
import com.obvara.android.mito.plugins.impl.dropbox.ui.DropboxPostFragment;
import com.obvara.android.mito.plugins.ui.custompost.CustomPostFragment;
import com.obvara.android.mito.post.MitoMediaObject;
import com.obvara.android.mito.post.MitoNetworkPostCustomizations;
import com.obvara.android.mito.post.MitoPostObject;
import com.obvara.android.mito.settings.dropbox.DropboxSettingsFragment;
import com.obvara.mito.R;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class DropboxPlugin extends MitoPlugin {
	public static final String KIND                            = "dropbox";
	public static final  String NAME                            = "Dropbox";
	public static final int    DEFAULT_ORDER                    = 7;
	/**
	 * Storage keys for the upload flags; getPluginPreferences and overridePreferences also use
	 * them as JSON keys.
	 */
	public static final  String kDROPBOX_UPLOAD_HTML            = "uploadHTML";
	public static final  String kDROPBOX_UPLOAD_TEXT            = "uploadText";
	public static final  String kDROPBOX_UPLOAD_PHOTO           = "uploadPhoto";
	public static final  String kDROPBOX_UPLOAD_VIDEO           = "uploadVideo";

	/**
	 * Unless the user changes them, photos and videos are uploaded, while HTML and text are not.
	 */
	public static final  boolean kDROPBOX_UPLOAD_HTML_DEFAULT  = false;
	public static final  boolean kDROPBOX_UPLOAD_TEXT_DEFAULT  = false;
	public static final  boolean kDROPBOX_UPLOAD_PHOTO_DEFAULT = true;
	public static final  boolean kDROPBOX_UPLOAD_VIDEO_DEFAULT = true;

	public DropboxPlugin(Context context) {
		super(context);
	}

	@Override
	public int getDefaultOrder() {
		return DEFAULT_ORDER;
	}

	protected LoginStrategy getLoginStrategy() {
		return new LoginWebViewStrategy();
	}

	/**
	 * Returns true only when the logout ends locally, which happens when localLogout is set or no
	 * callback is given. Otherwise it returns false, the outcome goes to the stored callback, and
	 * caller must be non-null so it can start the service.
	 */
	public boolean logout(boolean localLogout, MitoActionBarActivity caller, LogoutCallback callback) {
		boolean result = false;
		// The id is read before the user preferences are cleared, so the network request still
		// carries the account that is being logged out.
		String userId = this.getLoggedInUserId();
		this.setPluginInUse(false);
		this.removeUserPreferences();
		if (localLogout || callback == null) {
			result = true;
		} else {
			this.setLogoutCallback(callback);

			Bundle params = NetworkLogoutWS.buildRequest(this.getContext(), this.kind(), userId);
			Intent serviceIntent = new Intent(this.getContext(), NetworkLogoutWS.class);
			// The URI that buildRequest puts in the bundle becomes the intent data, and the whole
			// bundle travels as the params extra.
			Uri toCall = params.getParcelable("com.obvara.android.arg.uri");
			serviceIntent.putExtra("com.obvara.android.arg.params", params);
			serviceIntent.putExtra("name", this.kind());
			serviceIntent.setData(toCall);
			caller.startService(serviceIntent);
		}
		return result;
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

	public Drawable getPluginDefaultImage() {
		return this.getContext().getResources().getDrawable(R.drawable.dropbox_icon);
	}

	public static int getPluginDefaultImageId() {
		return R.drawable.dropbox_icon;
	}

	/**
	 * Login state depends only on a stored user_id, which processUserInfo writes.
	 */
	public boolean isLoggedIn() {
		return hasValueForKey("user_id");
	}

	public Class getSettingsFragmentClass() {
		return DropboxSettingsFragment.class;
	}

	@Override
	public Class<? extends CustomPostFragment> getCustomPostClass() {
		return DropboxPostFragment.class;
	}

	public MitoPluginSettings getSettings() {
		return null;
	}

	/**
	 * A post is accepted if it is not empty and at least one of these holds: text upload is on,
	 * photo upload is on and the post has a local photo, or video upload is on and the post has a
	 * local video. With the defaults, a post holding only a local video passes the photo check as
	 * false and the video check as true, so it is accepted.
	 */
	@Override
	public boolean canHandlePostObject(MitoPostObject postObject) {
		boolean result = true;
		if (postObject.isEmpty())
			result = false;
		else {
			boolean uploadNote = this.valueForKey(kDROPBOX_UPLOAD_TEXT, kDROPBOX_UPLOAD_TEXT_DEFAULT);
			if (!uploadNote) {
				boolean uploadImage = this.valueForKey(kDROPBOX_UPLOAD_PHOTO, kDROPBOX_UPLOAD_PHOTO_DEFAULT);
				if (uploadImage && postObject.hasMediaOfType(MitoMediaObject.MediaType.LOCAL_PHOTO))
					;//do nothing
				else{
					boolean uploadVideo = this.valueForKey(kDROPBOX_UPLOAD_VIDEO, kDROPBOX_UPLOAD_VIDEO_DEFAULT);
					if (uploadVideo && postObject.hasMediaOfType(MitoMediaObject.MediaType.LOCAL_VIDEO))
						;//do nothing
					else
						result = false;
				}
			}
		}
		return result;
	}

	/**
	 * Each entry in accounts is a user object, and only the first one with activeUser equal to 1
	 * is applied.
	 */
	@Override
	public void overrideAccountsSetup(JSONObject accounts) {
		boolean valid = false;
		try {
			if (accounts != null) {
				Iterator<String> keys = accounts.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					JSONObject userInfo = accounts.getJSONObject(key);
					// If activeUser is missing, the entry counts as inactive.
					int isActive = userInfo.has("activeUser") ? userInfo.getInt("activeUser") : 0;
					if (isActive == 1) {
						// valid is set before processUserInfo runs, so an exception thrown while
						// parsing that user is logged but does not cause the local logout below.
						valid = true;
						this.processUserInfo(userInfo);
						break;
					}
				}
			}
		} catch (Exception ex) {
			Log.e("OBVARA ANDROID ", "Caught Exception", ex);
			Crashlytics.logException(ex);
		}
		// A null map, a map with no active user, or an exception before an active user is found
		// all clear the account locally.
		if (!valid) {
			this.logout(true, null, null);
		}
	}

	@Override
	protected void processUserInfo(JSONObject userInfo) throws JSONException {
		if (userInfo != null && (userInfo == null || userInfo.has("id"))) {
			String activeUserID = this.valueForKey("user_id");
			String userID = userInfo.getString("id");
			String email = userInfo.getString("email");
			String userName = userInfo.getString("user_name");
			String displayName = userInfo.getString("display_name");
			String imageUrl = userInfo.getString("profile_image_url");
			// When the id differs from the stored one, including the first login when none is
			// stored, local state is cleared first and then rewritten with the new account.
			if (!userID.equals(activeUserID)) {
				this.logout(true, null, null);
			}
			this.setValueForKey("user_id", userID);
			this.setValueForKey("user_displayname", displayName);
			this.setValueForKey("user_settings_display_name", displayName);
			this.setValueForKey("user_username", userName);
			this.setValueForKey("user_email", email);
			// Dropbox supplies no first or last name, so these are nulled to avoid leaving values
			// from an earlier account.
			this.setValueForKey("user_firstname", null);
			this.setValueForKey("user_lastname", null);
			this.setValueForKey("user_profileimageurl", imageUrl);
		} else {
			this.logout(true, null, null);
		}
	}

	@Override
	public void loadHashTags() {

	}

	@Override
	public void loadFriends() {

	}

	@Override
	public MitoNetworkPostCustomizations getCustomPostCustomization() {
		return new DropboxPostCustomizations(this.getContext());
	}

	@Override
	public void onLoginCallback() {
		this.setPluginInUse(true);
	}

	/**
	 * Checks the separate shared-preferences file for a non-empty dropboxUser, but only while no
	 * user_id is stored.
	 */
	@Override
	public boolean hasOldVersionUserInformation() {
		if (!this.isLoggedIn()) {
			SharedPreferences settings = this.getContext().getSharedPreferences(
					"plugin_obvara-preferences", Context.MODE_PRIVATE);

			try {
				String test = settings.getString("dropboxUser", null);
				return (test != null && test.length() > 0);
			} catch (Exception ex) {
				Log.e("OBVARA ANDROID ", "Caught Exception", ex);
				Crashlytics.logException(ex);
			}
		}
		return false;
	}

	@Override
	public String getOldVersionUserDisplayName() {
		if (!this.isLoggedIn()) {
			SharedPreferences settings = this.getContext().getSharedPreferences(
					"plugin_obvara-preferences", Context.MODE_PRIVATE);

			try {
				return settings.getString("dropboxUser", null);
			} catch (Exception ex) {
				Log.e("OBVARA ANDROID ", "Caught Exception", ex);
				Crashlytics.logException(ex);
			}
		}
		return null;
	}

	/**
	 * Each flag is written as a string, "B1" or "B0", rather than as a JSON boolean.
	 */
	@Override
	public JSONObject getPluginPreferences() {
		JSONObject jsonObject = new JSONObject();
		try {

			boolean uploadNote = this.valueForKey(kDROPBOX_UPLOAD_TEXT, kDROPBOX_UPLOAD_TEXT_DEFAULT);
			boolean uploadImage = this.valueForKey(kDROPBOX_UPLOAD_PHOTO, kDROPBOX_UPLOAD_PHOTO_DEFAULT);
			boolean uploadVideo = this.valueForKey(kDROPBOX_UPLOAD_VIDEO, kDROPBOX_UPLOAD_VIDEO_DEFAULT);
			jsonObject.put(kDROPBOX_UPLOAD_TEXT, "B" + (uploadNote ? 1 : 0));
			jsonObject.put(kDROPBOX_UPLOAD_PHOTO, "B" + (uploadImage ? 1 : 0));
			jsonObject.put(kDROPBOX_UPLOAD_VIDEO, "B" + (uploadVideo ? 1 : 0));
		} catch (Exception ex) {
			Crashlytics.logException(ex);
		}
		return jsonObject;
	}

	@Override
	public void overridePreferences(JSONObject jsonObject) {
		try {

			// optBoolean uses the default whenever a key is missing or is not a boolean. A null
			// jsonObject ends up in the catch, and the stored flags stay unchanged.
			boolean uploadNote = jsonObject.optBoolean(kDROPBOX_UPLOAD_TEXT, kDROPBOX_UPLOAD_TEXT_DEFAULT);
			boolean uploadImage = jsonObject.optBoolean(kDROPBOX_UPLOAD_PHOTO, kDROPBOX_UPLOAD_PHOTO_DEFAULT);
			boolean uploadVideo = jsonObject.optBoolean(kDROPBOX_UPLOAD_VIDEO, kDROPBOX_UPLOAD_VIDEO_DEFAULT);

			this.setValueForKey(kDROPBOX_UPLOAD_TEXT, uploadNote);
			this.setValueForKey(kDROPBOX_UPLOAD_PHOTO, uploadImage);
			this.setValueForKey(kDROPBOX_UPLOAD_VIDEO, uploadVideo);
		} catch (Exception ex) {
			Crashlytics.logException(ex);
		}
	}
}
