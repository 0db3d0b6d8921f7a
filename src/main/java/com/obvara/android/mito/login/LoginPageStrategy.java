/*
 * Login strategy for a page plugin that logs in to the page's parent plugin, not to the page
 * itself. For the parent kinds "facebook" and "linkedin" it opens LoginWebviewActivity, and for
 * any other kind it opens LoginActivity. Either way it passes the parent's kind as "network" and
 * the caller's origin as "from", then waits for a result under the given request code.
 */
package com.obvara.android.mito.login;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.obvara.android.mito.plugins.MitoPlugin;
import com.obvara.android.mito.ui.login.LoginActivity;
import com.obvara.android.mito.ui.login.LoginWebviewActivity;

public class LoginPageStrategy implements LoginStrategy {
	@Override
	public void showLogin(final Fragment fragment, final int requestCode, final MitoPlugin pagePlugin, String from) {
		// getParentPlugin must not return null, because kind() is called on its result right away.
		MitoPlugin plugin = pagePlugin.getParentPlugin();

		Intent i = new Intent();
		String kind = plugin.kind();

		if ("facebook".equals(kind) || "linkedin".equals(kind))  {
			i.setClass(fragment.getActivity(), LoginWebviewActivity.class);
		} else {
			i.setClass(fragment.getActivity(), LoginActivity.class);
		}
		i.putExtra("network", kind);
		i.putExtra("from", from);
		fragment.startActivityForResult(i, requestCode);
	}

	@Override
	public void showLogin(final Activity activity, final int requestCode, final MitoPlugin pagePlugin, String from) {
		MitoPlugin plugin = pagePlugin.getParentPlugin();

		Intent i = new Intent();
		String kind = plugin.kind();

		if ("facebook".equals(kind) || "linkedin".equals(kind))  {
			i.setClass(activity, LoginWebviewActivity.class);
		} else {
			i.setClass(activity, LoginActivity.class);
		}
		i.putExtra("network", plugin.kind());
		i.putExtra("from", from);
		activity.startActivityForResult(i, requestCode);
	}
}
