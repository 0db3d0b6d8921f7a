/*
 * Opens the Facebook login screen for a pages plugin and returns its result under the caller's
 * request code, from either a Fragment or an Activity. Both overloads build the same Intent. The
 * network kind is taken from the plugin's parent when it has one, the caller's group is passed
 * through, and the pages-permissions flag is set. The slide-in animation then runs on the hosting
 * activity.
 */
package com.obvara.android.obvara.plugins.impl.facebookpages;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.obvara.android.obvara.login.LoginStrategy;
import com.obvara.android.obvara.plugins.MitoPlugin;
import com.obvara.android.obvara.ui.MitoAnimationHelper;
import com.obvara.android.obvara.ui.login.FacebookLoginActivity;

public class FacebookPagesLoginStrategy implements LoginStrategy {

    public static final String ADD_PAGES_PERMISSIONS = "add_pages_permissions";

    @Override
    public void showLogin(Fragment container, int requestCode, MitoPlugin plugin, String fromGroup) {
        MitoPlugin pg = plugin;
        // When the plugin has a parent, the parent's kind is sent instead. For example, a
        // FacebookPagesPlugin sends its FacebookPlugin's kind.
        if (plugin.getParentPlugin() != null) {
            pg = plugin.getParentPlugin();
        }

        Intent intent = new Intent(container.getActivity(), FacebookLoginActivity.class);
        intent.putExtra("network", pg.kind());
        intent.putExtra("from_group_extra", fromGroup);
        intent.putExtra(ADD_PAGES_PERMISSIONS, true);
        // Starting from the fragment sends the result to that fragment's onActivityResult with
        // requestCode, not only to its activity.
        container.startActivityForResult(intent, requestCode);
        MitoAnimationHelper.slideIn(container.getActivity());
    }

    @Override
    public void showLogin(Activity context, int requestCode, MitoPlugin plugin, String fromGroup) {
        MitoPlugin pg = plugin;
        if (plugin.getParentPlugin() != null) {
            pg = plugin.getParentPlugin();
        }

        Intent intent = new Intent(context, FacebookLoginActivity.class);
        intent.putExtra("network", pg.kind());
        intent.putExtra("from_group_extra", fromGroup);
        intent.putExtra(ADD_PAGES_PERMISSIONS, true);
        context.startActivityForResult(intent, requestCode);
        MitoAnimationHelper.slideIn(context);
    }
}
