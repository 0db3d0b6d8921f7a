// Stand-in for Apptentive 2.x com.apptentive.android.sdk.AboutModule (unserved): the About screen is not rebuilt.
package com.apptentive.android.sdk;

import android.app.Activity;

/**
 * Shows the SDK's About screen; here only logged.
 */
public class AboutModule {

    private static final AboutModule instance = new AboutModule();

    public static AboutModule getInstance() {
        return instance;
    }

    public void show(Activity activity, boolean showBrandingBand) {
        Log.v("About screen not available from %s", activity.getClass().getSimpleName());
    }
}
