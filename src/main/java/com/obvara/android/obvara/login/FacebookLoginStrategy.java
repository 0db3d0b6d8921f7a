/*
 * Opens FacebookLoginActivity for a result, from either a fragment or an activity, and tags the
 * intent with the plugin's kind and the originating group. Both overloads build the same intent
 * and differ only in which component starts it and so receives the result.
 */
package com.obvara.android.obvara.login;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.obvara.android.obvara.plugins.MitoPlugin;
import com.obvara.android.obvara.ui.MitoAnimationHelper;
import com.obvara.android.obvara.ui.login.FacebookLoginActivity;

public class FacebookLoginStrategy implements LoginStrategy {

    @Override
    public void showLogin(Fragment fragment, int requestCode, MitoPlugin mitoPlugin, String fromGroup) {
        // The fragment must be attached, because its host activity is both the Intent context and
        // the animation target.
        Intent intent = new Intent(fragment.getActivity(), FacebookLoginActivity.class);
        intent.putExtra("network", mitoPlugin.kind());
        intent.putExtra("from_group_extra", fromGroup);
        fragment.startActivityForResult(intent, requestCode);
        MitoAnimationHelper.slideIn(fragment.getActivity());
    }

    @Override
    public void showLogin(Activity activity, int requestCode, MitoPlugin mitoPlugin, String fromGroup) {
        Intent intent = new Intent(activity, FacebookLoginActivity.class);
        intent.putExtra("network", mitoPlugin.kind());
        intent.putExtra("from_group_extra", fromGroup);
        activity.startActivityForResult(intent, requestCode);
        MitoAnimationHelper.slideIn(activity);
    }
}
