/*
 * Sends login through SocialLoginWebViewActivity, started for a result from either a fragment or
 * an activity. The plugin kind goes under "network" and the originating group under
 * "from_group_extra".
 */
package com.obvara.android.obvara.login;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.obvara.android.obvara.plugins.MitoPlugin;
import com.obvara.android.obvara.ui.MitoAnimationHelper;
import com.obvara.android.obvara.ui.login.SocialLoginWebViewActivity;

public class LoginWebViewStrategy implements LoginStrategy {

    @Override
    public void showLogin(Fragment fragment, int requestCode, MitoPlugin mitoPlugin, String fromGroup) {
        // The fragment's host activity is the Intent context, so the fragment must be attached,
        // yet the result still returns to the fragment.
        Intent tIntent = new Intent(fragment.getActivity(), SocialLoginWebViewActivity.class);
        tIntent.putExtra("network", mitoPlugin.kind());
        tIntent.putExtra("from_group_extra", fromGroup);
        fragment.startActivityForResult(tIntent, requestCode);
        MitoAnimationHelper.slideIn(fragment.getActivity());
    }

    @Override
    public void showLogin(Activity activity, int requestCode, MitoPlugin mitoPlugin, String fromGroup) {
        Intent tIntent = new Intent(activity, SocialLoginWebViewActivity.class);
        tIntent.putExtra("network", mitoPlugin.kind());
        tIntent.putExtra("from_group_extra", fromGroup);
        activity.startActivityForResult(tIntent, requestCode);
        // The slide-in helper runs on the launching activity straight after the launch call.
        MitoAnimationHelper.slideIn(activity);
    }
}
