// Stand-in for Google Analytics' com.google.android.gms.analytics.Tracker (unserved): hits go to the log.
package com.google.android.gms.analytics;

import java.util.Map;

/**
 * Logs every hit sent; its setters keep nothing.
 */
public class Tracker {

    private final Logger logger;

    Tracker(Logger logger) {
        this.logger = logger;
    }

    public void setScreenName(String screenName) {
    }

    public void setAppVersion(String version) {
    }

    public void setSessionTimeout(long sessionTimeoutSeconds) {
    }

    public void enableExceptionReporting(boolean enable) {
    }

    public void enableAutoActivityTracking(boolean enable) {
    }

    /**
     * Logs the hit built by a {@link HitBuilders} builder.
     */
    public void send(Map<String, String> params) {
        logger.info("Hit: " + params);
    }
}
