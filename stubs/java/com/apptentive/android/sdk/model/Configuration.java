// Stand-in for Apptentive 2.x com.apptentive.android.sdk.model.Configuration (unserved).
package com.apptentive.android.sdk.model;

import android.content.Context;

/**
 * The SDK's app configuration; without its server, the app's own label is the display name.
 */
public class Configuration {

    private final String appDisplayName;

    private Configuration(String appDisplayName) {
        this.appDisplayName = appDisplayName;
    }

    public static Configuration load(Context context) {
        return new Configuration(context.getApplicationInfo().loadLabel(context.getPackageManager()).toString());
    }

    public String getAppDisplayName() {
        return appDisplayName;
    }
}
