// Stand-in for OneSignal 3.x com.onesignal.OneSignal (unserved): keeps tags and subscription in memory.
package com.onesignal;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Push notifications client. Without a push service it keeps what it is given: the opened
 * handler, the device's tags and whether it is subscribed.
 */
public class OneSignal {

    private static final String TAG = "OneSignal";
    private static final JSONObject tags = new JSONObject();
    private static NotificationOpenedHandler notificationOpenedHandler;
    private static boolean subscribed = true;

    /** Called when the user opens one of the app's notifications. */
    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    /** Set-up that {@link #init()} applies. */
    public static class Builder {
        private NotificationOpenedHandler openedHandler;

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            openedHandler = handler;
            return this;
        }

        public void init() {
            synchronized (OneSignal.class) {
                notificationOpenedHandler = openedHandler;
            }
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

    public static synchronized void setSubscription(boolean enable) {
        subscribed = enable;
        Log.i(TAG, "Subscribed: " + subscribed);
    }
}
