// Stand-in for Google Analytics' com.google.android.gms.analytics.GoogleAnalytics (unserved): hits go to the log.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

/**
 * Process-wide analytics instance: makes trackers and holds the logger they write hits to.
 */
public class GoogleAnalytics {

    private static GoogleAnalytics instance;
    private final Logger logger = new Logger();

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /**
     * Makes a tracker; the configuration resource is not read.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker(logger);
    }

    public Logger getLogger() {
        return logger;
    }

    public void reportActivityStop(Activity activity) {
        logger.info("Activity stop: " + activity.getClass().getSimpleName());
    }
}
