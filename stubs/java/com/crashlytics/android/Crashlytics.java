// Stand-in for Crashlytics' com.crashlytics.android.Crashlytics (unserved): reports go to android.util.Log.
package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

/**
 * Crash reporting kit; its {@link #core} logs what it is given.
 */
public class Crashlytics extends Kit {

    public final CrashlyticsCore core = new CrashlyticsCore();

    /**
     * Returns the instance that {@link Fabric#with} registered.
     */
    public static Crashlytics getInstance() {
        return Fabric.getKit(Crashlytics.class);
    }

    public static void logException(Throwable throwable) {
        getInstance().core.logException(throwable);
    }
}
