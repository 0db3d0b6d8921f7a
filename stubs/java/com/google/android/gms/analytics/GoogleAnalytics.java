// Stand-in for Google Analytics' com.google.android.gms.analytics.GoogleAnalytics (unserved): hits go to the log.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

/**
 * Process-wide analytics instance: makes trackers and holds the logger they write hits to.
 */
public class GoogleAnalytics {

    private static GoogleAnalytics instance;
    private final Context context;
    private final Logger logger = new Logger();

    private GoogleAnalytics(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics(context);
        }
        return instance;
    }

    /**
     * Makes a tracker set up from an XML resource of {@code <string|bool|integer name="...">value</...>}
     * entries (ga_trackingId and the like).
     */
    public Tracker newTracker(int configResId) {
        Tracker tracker = new Tracker(logger);
        try (XmlResourceParser parser = context.getResources().getXml(configResId)) {
            String name = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    name = parser.getAttributeValue(null, "name");
                } else if (event == XmlPullParser.TEXT && name != null) {
                    tracker.set(name, parser.getText().trim());
                    name = null;
                }
            }
        } catch (Exception e) {
            logger.error("Tracker configuration " + configResId + " unreadable: " + e);
        }
        return tracker;
    }

    public Logger getLogger() {
        return logger;
    }

    public void reportActivityStop(Activity activity) {
        logger.info("Activity stop: " + activity.getClass().getSimpleName());
    }
}
