// Stand-in for Apptentive 2.x com.apptentive.android.sdk.Log (unserved): writes to android.util.Log.
package com.apptentive.android.sdk;

/**
 * The SDK's log, with String.format messages.
 */
public class Log {

    private static final String TAG = "Apptentive";

    public static void v(String message, Object... args) {
        android.util.Log.v(TAG, String.format(message, args));
    }

    public static void e(String message, Throwable throwable) {
        android.util.Log.e(TAG, message, throwable);
    }
}
