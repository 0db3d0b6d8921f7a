// Stand-in for Crashlytics' com.crashlytics.android.core.CrashlyticsCore (unserved): logs to android.util.Log.
package com.crashlytics.android.core;

import android.util.Log;

/**
 * Writes non-fatal exceptions and messages to the log; exceptions carry the user set last.
 */
public class CrashlyticsCore {

    private static final String TAG = "Crashlytics";
    private volatile String userIdentifier;
    private volatile String userEmail;
    private volatile String userName;

    public void logException(Throwable throwable) {
        Log.e(TAG, "Non-fatal exception, user " + userIdentifier + " " + userName + " <" + userEmail + ">", throwable);
    }

    public void log(int priority, String tag, String message) {
        Log.println(priority, tag, String.valueOf(message));
    }

    public void log(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
    }

    public void setUserEmail(String email) {
        userEmail = email;
    }

    public void setUserName(String name) {
        userName = name;
    }
}
