/*
 * Configures the shared ChangePageActivity for Google+ with its own layout, the "googleplus" kind
 * and the common page-list title, and turns on pull-to-refresh for the page list.
 */
package com.obvara.android.obvara.settings.googleplus;

import com.obvara.android.obvara.R;
import com.obvara.android.obvara.settings.ChangePageActivity;

public class GooglePlusChangePageActivity extends ChangePageActivity {
    @Override
    protected int getContentViewId() {
        return R.layout.googleplus_change_page_activity;
    }

    @Override
    protected String getKind() {
        return "googleplus";
    }

    @Override
    protected int getTitleText() {
        return R.string.your_pages;
    }

    /**
     * Returning true opts this screen into the base class's pull-to-refresh behaviour.
     */
    protected boolean hasPullToRefresh() {
        return true;
    }


    @Override
    public String getScreenName() {
        return "googleplusplages_change_page";
    }
}
