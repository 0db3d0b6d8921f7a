// Stand-in for Apptentive 2.x com.apptentive.android.sdk.module.metric.MetricModule (unserved): logs errors.
package com.apptentive.android.sdk.module.metric;

import android.content.Context;

import com.apptentive.android.sdk.Log;

/**
 * Error metrics; here written to the log.
 */
public class MetricModule {

    public static void sendError(Context context, Throwable throwable, String description, String extraData) {
        Log.e("Error metric: " + description + " " + extraData, throwable);
    }
}
