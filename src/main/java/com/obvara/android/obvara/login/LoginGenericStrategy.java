/*
 * Launches SocialLoginActivity for a result with the same two extras the other social strategies
 * use: "network" taken from the plugin's kind and "from_group_extra" holding the caller's group.
 */
package com.obvara.android.obvara.login;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.obvara.android.obvara.plugins.MitoPlugin;
import com.obvara.android.obvara.ui.MitoAnimationHelper;
import com.obvara.android.obvara.ui.login.SocialLoginActivity;

public class LoginGenericStrategy implements LoginStrategy {
    @Override
    public void showLogin(Fragment fragment, int requestCode, MitoPlugin mitoPlugin, String fromGroup) {
        Intent tIntent = new Intent();
        tIntent.setClass(fragment.getActivity(), SocialLoginActivity.class);
        tIntent.putExtra("network", mitoPlugin.kind());
        tIntent.putExtra("from_group_extra", fromGroup);
        // Starting from the fragment rather than its activity sends the result for requestCode
        // back to the fragment's onActivityResult.
        fragment.startActivityForResult(tIntent, requestCode);
        MitoAnimationHelper.slideIn(fragment.getActivity());
    }

    @Override
    public void showLogin(Activity activity, int requestCode, MitoPlugin mitoPlugin, String fromGroup) {
        Intent tIntent = new Intent(activity, SocialLoginActivity.class);
        tIntent.putExtra("network", mitoPlugin.kind());
        tIntent.putExtra("from_group_extra", fromGroup);
        // Here the activity itself receives the result for requestCode, and its activity is also
        // the one the slide-in helper runs on.
        activity.startActivityForResult(tIntent, requestCode);
        MitoAnimationHelper.slideIn(activity);
    }
}
