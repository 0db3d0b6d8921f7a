// Stand-in for OneSignal 3.x com.onesignal.OneSignal (unserved): keeps tags in memory.
package com.onesignal;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Push notifications client. Without a push service it keeps only the device's tags and logs
 * them.
 */
public class OneSignal {

    private static final String TAG = "OneSignal";
    private static final JSONObject tags = new JSONObject();

    /** Called when the user opens one of the app's notifications. */
    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    /** Set-up; no notification arrives, so the handler is not kept. */
    public static class Builder {
        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            return this;
        }

        public void init() {
            Log.i(TAG, "Initialized");
        }
    }

    public static Builder startInit(Context context) {
        return new Builder();
    }

    /**
     * Sets the given tags; a tag with an empty value is deleted.
     */
    public static synchronized void sendTags(JSONObject keyValues) {
        for (Iterator<String> keys = keyValues.keys(); keys.hasNext(); ) {
            String key = keys.next();
            String value = keyValues.optString(key);
            if (value.isEmpty()) {
                tags.remove(key);
            } else {
                try {
                    tags.put(key, value);
                } catch (JSONException e) {
                    Log.e(TAG, "Tag " + key + " not kept", e);
                }
            }
        }
        Log.i(TAG, "Tags: " + tags);
    }

    public static void setSubscription(boolean enable) {
        Log.i(TAG, "Subscribed: " + enable);
    }
}
