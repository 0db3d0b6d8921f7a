/*
 * Opens the Tumblr webview login screen for a result. Both overloads put the same two extras,
 * "network" from the plugin's kind and "from", which TumblrWebviewActivity reads in onCreate.
 */
package com.obvara.android.mito.plugins.impl.tumblr.login;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.obvara.android.mito.login.LoginStrategy;
import com.obvara.android.mito.plugins.MitoPlugin;
import com.obvara.android.mito.plugins.impl.tumblr.ui.TumblrWebviewActivity;

public class TumblrWebviewStrategy implements LoginStrategy {
	
	@Override
	public void showLogin(final Fragment hostingFragment,
			final int requestCode, final MitoPlugin plugin, final String from) {
		Intent i = new Intent(hostingFragment.getActivity(),
				TumblrWebviewActivity.class);
		i.putExtra("network", plugin.kind());
		i.putExtra("from", from);
		// The fragment itself starts the activity, so the result goes to the fragment's
		// onActivityResult with this request code.
		hostingFragment.startActivityForResult(i, requestCode);		
	}
	
	@Override
	public void showLogin(final Activity hostingActivity,
			final int requestCode, final MitoPlugin plugin, final String from) {
		Intent i = new Intent(hostingActivity,
				TumblrWebviewActivity.class);
		i.putExtra("network", plugin.kind());
		i.putExtra("from", from);
		hostingActivity.startActivityForResult(i, requestCode);
	}
}
