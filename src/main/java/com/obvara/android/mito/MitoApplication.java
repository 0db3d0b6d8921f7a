/*
 * Application subclass that lazily builds one Google Analytics tracker from the gai_tracker XML
 * config and hands it to the activities and fragments that report screen views.
 */
package com.obvara.android.mito;

import android.app.Application;

import com.obvara.mito.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class MitoApplication extends Application {

    private Tracker gaiTracker;
    private static final String MIXPANEL_TOKEN = "YOUR_MIXPANEL_TOKEN";


    /**
     * Synchronized so that concurrent first calls create only one tracker.
     */
    synchronized public Tracker getTracker() {
        if (gaiTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            gaiTracker = analytics.newTracker(R.xml.gai_tracker);
        }
        return gaiTracker;
    }

}
