/*
 * Static helpers that set the enter and exit animations for the given activity's next transition,
 * using platform slide and fade animations and two slide animations from the app's own resources.
 */
package com.obvara.android.mito.ui;

import android.app.Activity;

import com.obvara.mito.R;

public class MitoAnimationHelper {
    public static void slideOut(Activity fromActivity) {
        fromActivity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    public static void slideIn(Activity fromActivity) {
        fromActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public static void fade(Activity fromActivity) {
        fromActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
