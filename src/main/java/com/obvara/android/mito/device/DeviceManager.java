package com.obvara.android.mito.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describes the device the app runs on. Use getInstance(Context context) to
 * retrieve the instance.
 */
public class DeviceManager {

	private static final String PREF_DEVICE_MANAGER = "DEVICE_MANAGER";

	private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";

	static {
		// Load the C-library.
		System.loadLibrary("ObvaRaUUIDGenerator");
	}

	protected static volatile DeviceManager instance = null;
	private String applicationVersion;
	private DisplayMetrics displayMetrics;
	private Context context;

	private DeviceManager(final Context c) {
		this.context = c;
		getDeviceUUID();

	}

	/**
	 * Singleton implementation- You must retrieve the instance through this
	 * method.
	 * 
	 * @return DeviceManager instance.
	 */
	public static DeviceManager getInstance(final Context context) {
		if (instance == null) {
			synchronized (DeviceManager.class) {
				if (instance == null) {
					instance = new DeviceManager(context);
				}
			}
		}
		return instance;
	}

	/**
	 * Returns the stored device UUID, generating and storing a new one when
	 * none is saved yet.
	 * 
	 * @return the device UUID
	 */
	private synchronized String getDeviceUUID() {
		final SharedPreferences sharedPrefs = context.getSharedPreferences(
				PREF_DEVICE_MANAGER, Context.MODE_PRIVATE);
		String id = sharedPrefs.getString(PREF_UNIQUE_ID, null);

		if (id == null || id.trim().length() == 0) {
			id = generateUUID();
			final SharedPreferences.Editor editor = sharedPrefs.edit();
			editor.putString(PREF_UNIQUE_ID, id);
			editor.commit();
		}
		return id;
	}

	@Override
	public String toString() {
		return description().toString();
	}

	public void setApplicationVersion(final String applicationVersion) {
		this.applicationVersion = applicationVersion;
	}

	public void setDisplayMetrics(final DisplayMetrics displayMetrics) {
		this.displayMetrics = displayMetrics;
	}

	public JSONObject description() {
		if (displayMetrics == null) {
			displayMetrics = context.getResources().getDisplayMetrics();
		}
		final int screenWidth = displayMetrics.widthPixels;
		final int screenHeight = displayMetrics.heightPixels;
		context.getResources().getDisplayMetrics();
		final JSONObject data = new JSONObject();
		try {
			data.put("locale", Locale.getDefault().toString());
			data.put("app_version", applicationVersion);
			data.put("manufacturer", Build.MANUFACTURER);
			data.put("os", "android");
			data.put("screen_width", screenWidth);
			data.put("model", Build.MODEL);
			data.put("os_version", Build.VERSION.RELEASE);
			data.put("screen_height", screenHeight);
			data.put("UUID", getDeviceUUID());
		} catch (final JSONException e) {
			Log.e("OBVARA ANDROID ", "Caught Exception", e);
			Crashlytics.logException(e);
		}
		return data;
	}

	/**
	 * Implemented in the native UUID generator library.
	 * 
	 * @return a newly generated UUID
	 */
	public native String generateUUID();

}
