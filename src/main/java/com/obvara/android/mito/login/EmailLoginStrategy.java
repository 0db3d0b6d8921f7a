/*
 * Login strategy that opens the plugin's own settings screen instead of a login activity. Both
 * overloads ignore the request code and origin tag and pass false and null to
 * showSettingsForPlugin.
 */
package com.obvara.android.mito.login;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.obvara.android.mito.plugins.MitoPlugin;

public class EmailLoginStrategy implements LoginStrategy {
    @Override
    public void showLogin(final Fragment fragment, final int requestCode, final MitoPlugin plugin, final String from) {
        plugin.showSettingsForPlugin(fragment.getActivity(), false, null);
    }

    @Override
    public void showLogin(final Activity activity, final int requestCode, final MitoPlugin plugin, final String from) {
        plugin.showSettingsForPlugin(activity, false, null);
    }
}
