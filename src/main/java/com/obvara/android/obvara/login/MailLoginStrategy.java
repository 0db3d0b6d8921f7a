/*
 * Starts MailLoginActivity for a result from a fragment or an activity and forwards only the
 * originating group.
 */
package com.obvara.android.obvara.login;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.obvara.android.obvara.plugins.MitoPlugin;
import com.obvara.android.obvara.ui.MitoAnimationHelper;
import com.obvara.android.obvara.ui.login.MailLoginActivity;

public class MailLoginStrategy implements LoginStrategy {

    @Override
    public void showLogin(Fragment fragment, int requestCode, MitoPlugin mitoPlugin, String fromGroup) {
        // Unlike the social strategies, this adds no "network" extra and never reads mitoPlugin,
        // so the plugin argument has no effect here.
        Intent tIntent = new Intent();
        tIntent.setClass(fragment.getActivity(), MailLoginActivity.class);
        tIntent.putExtra("from_group_extra", fromGroup);
        fragment.startActivityForResult(tIntent, requestCode);
        MitoAnimationHelper.slideIn(fragment.getActivity());
    }

    @Override
    public void showLogin(Activity activity, int requestCode, MitoPlugin mitoPlugin, String fromGroup) {
        // Builds the same intent as the fragment overload, but here the activity itself receives
        // the result for requestCode.
        Intent tIntent = new Intent(activity, MailLoginActivity.class);
        tIntent.putExtra("from_group_extra", fromGroup);
        activity.startActivityForResult(tIntent, requestCode);
        MitoAnimationHelper.slideIn(activity);
    }
}
