/*
 * Declares a single callback, onTurnOffLocation, for implementers to handle.
 */
package com.obvara.android.obvara.widgets;

public interface MapSupporter {
    void onTurnOffLocation();
}
