// Stand-in for OneSignal 3.x com.onesignal.OSNotificationOpenResult (unserved): no push arrives here.
package com.onesignal;

/**
 * What {@link OneSignal.NotificationOpenedHandler} is given when the user opens a notification.
 */
public class OSNotificationOpenResult {
}
