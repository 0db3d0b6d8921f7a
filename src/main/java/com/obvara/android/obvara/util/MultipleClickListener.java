package com.obvara.android.obvara.util;

import android.os.SystemClock;
import android.view.View;

/**
 * Simple implementation of a click listener which listens for a series of
 * quick clicks on a view, each within THRESHOLD_MILLIS of the previous one.
 *
 */
public abstract class MultipleClickListener implements View.OnClickListener {

    /**
     * A click counts as quick when it comes less than this many milliseconds after the previous
     * one.
     */
    private static final long THRESHOLD_MILLIS = 500L;
    int clicksCount = 0;
    final int expectedClicks = 4;
    private long lastClickMillis;

    @Override
    public void onClick(final View v) {
        final long clickMillis = SystemClock.elapsedRealtime();
        final long delta = clickMillis - lastClickMillis;
        // The first click after a pause counts as one, so onAction fires when the count of quick
        // clicks reaches expectedClicks.
        if (delta < THRESHOLD_MILLIS) {
            ++clicksCount;
            if (clicksCount == expectedClicks) {
                onAction(v);
                clicksCount = 0;
            }

        } else {
            clicksCount = 1;
        }
        // Updated on every click, so each gap is measured from the click just before it.
        lastClickMillis = clickMillis;
    }

    public abstract void onAction(View v);
}
