/*
 * Starts LoginActivity for a result, passing the plugin kind as the "network" extra and the
 * caller's origin as "from". The Fragment overload starts it through the fragment, so the result
 * comes back to that fragment's onActivityResult and not to its host activity.
 */
package com.obvara.android.mito.login;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.obvara.android.mito.plugins.MitoPlugin;
import com.obvara.android.mito.ui.login.LoginActivity;

public class LoginGenericStrategy implements LoginStrategy {
	@Override
	public void showLogin(Fragment fragment, int requestCode, MitoPlugin plugin, String from) {
		Intent i = new Intent();
		i.setClass(fragment.getActivity(), LoginActivity.class);
		i.putExtra("network", plugin.kind());
		i.putExtra("from", from);
		fragment.startActivityForResult(i, requestCode);
	}

	@Override
	public void showLogin(Activity activity, int requestCode, MitoPlugin plugin, String from) {
		Intent i = new Intent(activity, LoginActivity.class);
		i.putExtra("network", plugin.kind());
		i.putExtra("from", from);
		activity.startActivityForResult(i, requestCode);
	}
}
