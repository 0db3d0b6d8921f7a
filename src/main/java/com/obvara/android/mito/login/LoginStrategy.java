/*
 * Common contract for opening a plugin's login flow from either a Fragment or an Activity, tagged
 * with a request code and origin.
 */
package com.obvara.android.mito.login;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.obvara.android.mito.plugins.MitoPlugin;

public interface LoginStrategy {
	void showLogin(Fragment fragment, int requestCode, MitoPlugin plugin, String from);

	void showLogin(Activity activity, int requestCode, MitoPlugin plugin, String from);
}
