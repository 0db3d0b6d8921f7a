// Stand-in for Google Analytics' com.google.android.gms.analytics.Tracker (unserved): hits go to the log.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the tracker's fields and logs every hit sent, with those fields merged in.
 */
public class Tracker {

    private final Map<String, String> fields = new HashMap<>();
    private final Logger logger;

    Tracker(Logger logger) {
        this.logger = logger;
    }

    public synchronized void set(String key, String value) {
        fields.put(key, value);
    }

    public void setScreenName(String screenName) {
        set("&cd", screenName);
    }

    public void setAppVersion(String version) {
        set("&av", version);
    }

    public void setSessionTimeout(long sessionTimeoutSeconds) {
        set("ga_sessionTimeout", String.valueOf(sessionTimeoutSeconds));
    }

    public void enableExceptionReporting(boolean enable) {
        set("ga_reportUncaughtExceptions", String.valueOf(enable));
    }

    public void enableAutoActivityTracking(boolean enable) {
        set("ga_autoActivityTracking", String.valueOf(enable));
    }

    /**
     * Logs the hit built by a {@link HitBuilders} builder.
     */
    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(fields);
        hit.putAll(params);
        logger.info("Hit: " + hit);
    }
}
