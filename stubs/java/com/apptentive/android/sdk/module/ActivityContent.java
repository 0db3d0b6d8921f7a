// Stand-in for Apptentive 2.x com.apptentive.android.sdk.module.ActivityContent (unserved).
package com.apptentive.android.sdk.module;

import android.app.Activity;
import android.os.Bundle;

/**
 * Content that an SDK activity hosts and forwards its lifecycle to.
 */
public abstract class ActivityContent {

    /** Kinds of content. */
    public enum Type {
        INTERACTION
    }

    public abstract void onCreate(Activity activity, Bundle savedInstanceState);

    /**
     * @return whether the host activity may finish
     */
    public abstract boolean onBackPressed(Activity activity);

    public abstract void onSaveInstanceState(Bundle outState);

    public abstract void onRestoreInstanceState(Bundle savedInstanceState);

    /** Hook for content that acts on resume. */
    public void onResume() {
    }

    /** Hook for content that acts on pause. */
    public void onPause() {
    }
}
