/*
 * Fills in the LinkedIn variant of the shared change-page screen. It supplies the layout, the
 * "linkedin" kind key, the screen name and the title string, and turns pull-to-refresh on.
 */
package com.obvara.android.obvara.settings.linkedin;

import com.obvara.android.obvara.R;
import com.obvara.android.obvara.settings.ChangePageActivity;

public class LinkedInChangePageActivity extends ChangePageActivity {

    @Override
    protected int getContentViewId() {
        return R.layout.linkedin_change_page_activity;
    }

    @Override
    protected String getKind() {
        return "linkedin";
    }

    @Override
    public String getScreenName() {
        return "linkedincompanies_change_company";
    }

    @Override
    protected int getTitleText() {
        return R.string.your_companies;
    }

    protected boolean hasPullToRefresh() {
        return true;
    }
}
