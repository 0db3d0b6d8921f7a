/*
 * Declares a single callback for turning location off, taking no arguments.
 */
package com.obvara.android.mito.widgets;

public interface MapSupporter {

	void onTurnOffLocation();
}
