/*
 * Keeps four app-wide boolean flags (first launch, limit reached, downgraded, notifications
 * allowed) in one private SharedPreferences file and serves them through a single shared instance.
 * Each setter writes one key with apply(), so the new value is visible to the getters at once
 * while the disk write happens in the background. The first-launch and notifications flags read as
 * true until written; the other two read as false.
 */
package com.obvara.android.obvara.helpers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Manages all the app configuration parameters.
 *
 */
public class AppHelper {

    private final static String SHARED_PREFRERENCE_KEY = "sharedPreferenceObvaraKey";
    private final static String KEY_FIRST_TIME = "firstTime";
    private final static String DID_REACH_A_LIMIT = "didReachALimit";
    private final static String DOWNGRADED = "downgraded";
    private final static String ALLOW_NOTIFICATIONS = "allow_notifications";
    /**
     * Marked volatile so that the double-checked locking in getInstance never lets another thread
     * see a half-built instance.
     */
    private static volatile AppHelper instance;
    private SharedPreferences sharePref;

    @SuppressWarnings("ContextConstructorLeak")
    private AppHelper(Context context) {
        // Mode 0 is Context.MODE_PRIVATE. Only the SharedPreferences object is kept, not the
        // context itself.
        sharePref = context.getSharedPreferences(SHARED_PREFRERENCE_KEY, 0);
    }

    /**
     * Only the context of the very first call is used to build the instance; contexts passed later
     * are ignored.
     */
    public static AppHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (AppHelper.class) {
                if (instance == null) {
                    instance = new AppHelper(context);
                }
            }
        }
        return instance;
    }

    /**
     * Check if application is started for the first time.
     *
     */
    public boolean isFirstStartUp() {
        return sharePref.getBoolean(KEY_FIRST_TIME, true);
    }

    /**
     * Set the application a flag to know when is not started for the first time.
     * @param b boolean to set.
     */
    public void setFirstStartUpFlag(boolean b) {
        sharePref.edit().putBoolean(KEY_FIRST_TIME, b).apply();
    }

    public void setDidReachALimit(boolean b) {
        sharePref.edit().putBoolean(DID_REACH_A_LIMIT, b).apply();
    }

    public boolean didReachALimit() {
        return sharePref.getBoolean(DID_REACH_A_LIMIT, false);
    }

    public void setDowngraded(boolean b) {
        sharePref.edit().putBoolean(DOWNGRADED, b).apply();
    }

    public boolean downgraded() {
        return sharePref.getBoolean(DOWNGRADED, false);
    }

    public boolean allowNotifications() {
        return sharePref.getBoolean(ALLOW_NOTIFICATIONS, true);
    }

    public void setAllowNotifications(boolean b) {
        sharePref.edit().putBoolean(ALLOW_NOTIFICATIONS, b).apply();
    }
}
