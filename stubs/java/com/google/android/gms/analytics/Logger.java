// Stand-in for Google Analytics' com.google.android.gms.analytics.Logger (unserved): writes to android.util.Log.
package com.google.android.gms.analytics;

import android.util.Log;

/**
 * Analytics log, filtered by the level set last.
 */
public class Logger {

    /** Log levels, lowest first. */
    public static class LogLevel {
        public static final int INFO = 1;
        public static final int WARNING = 2;
    }

    private static final String TAG = "GAv4";
    private volatile int logLevel = LogLevel.WARNING;

    public void setLogLevel(int level) {
        logLevel = level;
    }

    void info(String message) {
        if (logLevel <= LogLevel.INFO) {
            Log.i(TAG, message);
        }
    }
}
