/*
 * Lists what a settings screen must supply for a header: an action icon resource id, zero meaning
 * none, a title, a background drawable and the click callback.
 */
package com.obvara.android.obvara.settings.headers;

import android.graphics.drawable.Drawable;
import android.view.View;

public interface HeaderIconActionInterface {
	int getActionIcon();
	String getHeaderTitle();
	Drawable getImageDrawable();
	void onActionClicked(View view);
}
