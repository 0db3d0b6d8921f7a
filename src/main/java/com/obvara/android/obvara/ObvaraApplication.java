/*
 * Sets up the process: installs MultiDex before any other code runs, then starts crash reporting,
 * the Facebook SDK and OneSignal push notifications, and sends device tags to OneSignal. It also
 * hands out one lazily built Google Analytics tracker that activities use for screen views.
 */
package com.obvara.android.obvara;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.obvara.android.obvara.device.DeviceManager;
import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import io.fabric.sdk.android.Fabric;

import org.json.JSONObject;

public class ObvaraApplication extends Application {

    private Tracker gaiTracker;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Done in attachBaseContext, which runs before onCreate, so classes in secondary dex files
        // can be loaded by everything that follows.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Crash reporting is started first so that failures in the SDK setup below can be
        // reported.
        Fabric.with(this, new Crashlytics(), new Answers());

        FacebookSdk.sdkInitialize(getApplicationContext());

        OneSignal.startInit(this)
                .setNotificationOpenedHandler(new ExampleNotificationOpenedHandler())
                .init();
        // Runs after OneSignal init, because the tags are sent through the initialized OneSignal
        // client.
        sendTags();


    }

    private void sendTags() {
        try {
            JSONObject params = new JSONObject();
            // Kept as the sent value if the package lookup fails, so the tag is always present.
            String appVersion = "N/A";
            try {
                appVersion = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("OBVARA ANDROID ", "Caught Exception", e);
                Crashlytics.getInstance().core.logException(e);
            }
            String appUUID = DeviceManager.getInstance(this).getDeviceUUID();
            params.put("EVP_VERSION", appVersion);
            params.put("APP_UUID", appUUID);
            // A fixed string "0" sent with every call.
            params.put("SANDBOX", "0");
            OneSignal.sendTags(params);


        } catch (Exception e) {
            // Any other failure, such as building the JSON, is only printed, so tag sending never
            // stops application start-up.
            e.printStackTrace();
        }
    }

    /**
     * Gets the default {@link Tracker} for this {@link Application}.
     *
     * @return tracker
     */
    public synchronized Tracker getTracker() {
        // Synchronized lazy creation, so threads that call it at the same time all get the same
        // tracker, built once from the gai_tracker XML resource.
        if (gaiTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            int gaiTrackerResId = R.xml.gai_tracker;

            gaiTracker = analytics.newTracker(gaiTrackerResId);

        }
        return gaiTracker;
    }


    /**
     * Default notificationOpened handler
     */
    private class ExampleNotificationOpenedHandler implements OneSignal.NotificationOpenedHandler {
        /**
         * Called when a notification is opened; does nothing.
         *
         * @param result The message and any available action button information.
         */
        public void notificationOpened(OSNotificationOpenResult result) {

        }
    }

}
