/*
 * Configures the shared page-change screen for the "googleplus" kind by supplying its layout, done
 * button, "your pages" title, screen name, and pull-to-refresh turned on.
 */
package com.obvara.android.mito.settings.googleplus;

import com.obvara.android.mito.settings.ChangePageActivity;
import com.obvara.mito.R;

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
	protected int getDoneButtonViewId() {
		return R.id.doneGP;
	}

	@Override
	protected int getTitleText() {
		return R.string.your_pages;
	}
	
    /**
     * Turns on pull-to-refresh for this kind's page list.
     */
    protected boolean hasPullToRefresh() {
        return true;
    }

	@Override
	public String getScreenName() {
		return "googleplusplages_change_page";
	}

}
