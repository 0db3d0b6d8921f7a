/*
 * Each method sets the enter and exit animations for the activity's next transition; 0 means no
 * animation on that side.
 */
package com.obvara.android.obvara.ui;

import android.app.Activity;

import com.obvara.android.obvara.R;

/**
 * Transitions to call right after startActivity or finish.
 */
public class MitoAnimationHelper {
    public static void slideOut(Activity fromActivity) {
        // System slide pair: the incoming screen enters from the left and the outgoing one leaves
        // to the right.
        fromActivity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    public static void slideIn(Activity fromActivity) {
        fromActivity.overridePendingTransition(R.anim.start, R.anim.slide_out_left);
    }

    public static void slideInFromBottom(Activity fromActivity) {
        // Only the entering screen animates; the one beneath it stays still.
        fromActivity.overridePendingTransition(R.anim.slide_up_in, 0);
    }

    public static void slideOutFromTop(Activity fromActivity) {
        // Only the leaving screen animates, sliding down.
        fromActivity.overridePendingTransition(0, R.anim.slide_down_out);
    }

    public static void fade(Activity fromActivity) {
        fromActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
