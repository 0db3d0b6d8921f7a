/*
 * Keeps one process-wide object that exposes a persistent device identifier and a JSON description
 * of the device. The identifier comes from a native call the first time it is needed and is stored
 * in shared preferences, so later calls and restarts reuse it until the stored value is cleared or
 * blank. The constructor reads the identifier once, so it is stored as soon as the singleton
 * exists, and description() gathers locale, app version, build and screen data around it.
 */
package com.obvara.android.obvara.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.obvara.android.obvara.util.VersionUtils;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class DeviceManager {
    static {
        // Loads the native library when the class is initialised, before any generateUUID call can
        // run.
        System.loadLibrary("ObvaRaUUIDGenerator");
    }

    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    protected static volatile DeviceManager instance = null;
    private Context context;
    private DisplayMetrics displayMetrics;
    private String applicationVersion;

    private static final String PREF_DEVICE_MANAGER = "DEVICE_MANAGER";
    private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";

    private DeviceManager(Context context) {
        this.context = context;
        getDeviceUUID();
    }

    /**
     * Only the first call's context is kept; later calls return the same instance and ignore their
     * argument.
     */
    public static DeviceManager getInstance(Context c) {
        if (instance == null) {
            synchronized (DeviceManager.class) {
                if (instance == null) {
                    instance = new DeviceManager(c);
                }
            }
        }
        return instance;
    }

    /**
     * synchronized so that two threads cannot both find the value missing and each store a
     * different generated id. A null, empty or whitespace-only stored value counts as missing.
     * apply() writes to disk asynchronously, but the in-memory preferences already hold the new id
     * for the next read.
     */
    public synchronized String getDeviceUUID() {
        final SharedPreferences prefs = context.getSharedPreferences(PREF_DEVICE_MANAGER, 0);
        String id = prefs.getString(PREF_UNIQUE_ID, null);

        if (id == null || id.trim().length() == 0) {
            id = generateUUID();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(PREF_UNIQUE_ID, id);
            editor.apply();
        }

        return id;
    }

    // Native bridge that generates the device UUID.
    public native String generateUUID();

    @Override
    public String toString() {
        return this.description().toString();
    }

    /**
     * Screen size is read from the current display metrics on every call, while the app version is
     * looked up once and cached. A JSONException is logged and reported, and the object is
     * returned with whatever keys were put before the failure.
     */
    public JSONObject description() {
        displayMetrics = context.getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        if (displayMetrics == null) {
            displayMetrics = context.getResources().getDisplayMetrics();
        }
        if (applicationVersion == null) {
            applicationVersion = VersionUtils.getAppVersion(context);
        }

        JSONObject device = new JSONObject();
        try {
            device.put("locale", Locale.getDefault().toString());
            device.put("app_version", applicationVersion);
            device.put("manufacturer", Build.MANUFACTURER);
            device.put("os", "android");
            device.put("screen_width", width);
            device.put("model", Build.MODEL);
            device.put("os_version", Build.VERSION.RELEASE);
            device.put("screen_height", height);
            device.put("platform", "android");
            device.put("UUID", getDeviceUUID());
        } catch (JSONException e) {
            Log.e("OBVARA ANDROID ", "Caught Exception" ,e);
            Crashlytics.getInstance().core.logException(e);
        }

        return device;
    }
}
