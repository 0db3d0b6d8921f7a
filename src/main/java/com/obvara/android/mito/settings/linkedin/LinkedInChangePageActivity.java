/*
 * Supplies the LinkedIn-specific hooks that the shared page-changing screen builds itself from:
 * layout, title string, done-button id, the kind tag "linkedin" and a screen name, with
 * pull-to-refresh switched on.
 */
package com.obvara.android.mito.settings.linkedin;

import com.obvara.android.mito.settings.ChangePageActivity;
import com.obvara.mito.R;

public class LinkedInChangePageActivity extends ChangePageActivity {
    @Override
    protected int getContentViewId() {
        return R.layout.linkedin_change_page_activity;
    }

    @Override
    protected int getTitleText() {
        return R.string.your_companies;
    }

    @Override
    protected int getDoneButtonViewId() {
        return R.id.doneLi;
    }

    @Override
    protected String getKind() {
        return "linkedin";
    }

    protected boolean hasPullToRefresh() {
        return true;
    }

    @Override
    public String getScreenName() {
        return "linkedincompanies_change_company";
    }
}
