// Stand-in for Apptentive 2.x com.apptentive.android.sdk.Apptentive (unserved): logs; shows no UI.
package com.apptentive.android.sdk;

import android.app.Activity;

import java.util.Map;

/**
 * In-app feedback entry points. Without the Apptentive service no interaction or message centre
 * is shown; each call is logged.
 */
public class Apptentive {

    public static void onStart(Activity activity) {
        Log.v("Started %s", activity.getClass().getSimpleName());
    }

    public static void onStop(Activity activity) {
        Log.v("Stopped %s", activity.getClass().getSimpleName());
    }

    /**
     * Records an event.
     *
     * @return whether an interaction was shown: never here
     */
    public static boolean engage(Activity activity, String event) {
        Log.v("Engaged event %s", event);
        return false;
    }

    public static void showMessageCenter(Activity activity, Map<String, Object> customData) {
        Log.v("Message center not available; custom data %s", customData);
    }
}
