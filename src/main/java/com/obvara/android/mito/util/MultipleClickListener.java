package com.obvara.android.mito.util;

import android.os.SystemClock;
import android.view.View;

/**
 * Runs onAction when four clicks arrive, each less than 500 ms after the previous one, timed with
 * elapsedRealtime. The count then resets.
 */
abstract public class MultipleClickListener implements View.OnClickListener{
    private long lastClickMillis;
    int clicksCount = 0;
    final int expectedClicks = 4;
    private static final long THRESHOLD_MILLIS = 500;

    @Override
    public void onClick(View view) {
        long clickMillis = SystemClock.elapsedRealtime();
        // Example: clicks at 0, 300, 600 and 900 ms count 1, 2, 3 and 4, and the fourth fires. Any
        // gap of 500 ms or more restarts the count at 1.
        if (clickMillis - lastClickMillis < THRESHOLD_MILLIS) {
            clicksCount++;
            if (clicksCount == expectedClicks) {
                onAction(view);
                clicksCount = 0;
            }
        } else {
            clicksCount = 1;
        }
        lastClickMillis = clickMillis;
    }

    public abstract void onAction(View view);
}
