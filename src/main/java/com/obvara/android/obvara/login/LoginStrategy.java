/*
 * Contract for opening a login screen from a fragment or an activity, given a request code, a
 * plugin and the originating group.
 */
package com.obvara.android.obvara.login;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.obvara.android.obvara.plugins.MitoPlugin;

public interface LoginStrategy {
    void showLogin(Fragment fragment, int requestCode, MitoPlugin mitoPlugin, String fromGroup);
    void showLogin(Activity activity, int requestCode, MitoPlugin mitoPlugin, String fromGroup);
}
