/*
 * Opens LoginWebviewActivity for a result for any plugin, passing its kind as "network" and the
 * origin as "from", with no check on the kind. The Fragment overload sends the result back to the
 * fragment, and the Activity overload sends it to the activity.
 */
package com.obvara.android.mito.login;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.obvara.android.mito.plugins.MitoPlugin;
import com.obvara.android.mito.ui.login.LoginWebviewActivity;

public class LoginWebViewStrategy implements LoginStrategy {
    @Override
    public void showLogin(final Fragment fragment, final int requestCode, final MitoPlugin aPlugin, final String from) {
        Intent i = new Intent(fragment.getActivity(), LoginWebviewActivity.class);
        i.putExtra("network", aPlugin.kind());
        i.putExtra("from", from);
        fragment.startActivityForResult(i, requestCode);

    }

    @Override
    public void showLogin(final Activity activity, final int requestCode, final MitoPlugin aPlugin, final String from) {
        Intent i = new Intent(activity, LoginWebviewActivity.class);
        i.putExtra("network", aPlugin.kind());
        i.putExtra("from", from);
        activity.startActivityForResult(i, requestCode);
    }
}
