/*
 * Supplies the Facebook layout, the "facebook" kind string, the shared page-list title and the
 * screen name that the common ChangePageActivity base uses to show the user's Facebook pages.
 */
package com.obvara.android.obvara.settings.facebook;

import com.obvara.android.obvara.R;
import com.obvara.android.obvara.settings.ChangePageActivity;

public class FacebookChangePageActivity extends ChangePageActivity {

    @Override
    protected int getContentViewId() {
        return R.layout.facebook_change_page_activity;
    }

    @Override
    protected String getKind() {
        return "facebook";
    }

    @Override
    protected int getTitleText() {
        return R.string.your_pages;
    }


    @Override
    public String getScreenName() {
        return "facebookpages_change_page";
    }
}
