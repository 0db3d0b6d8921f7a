/*
 * Configures the shared page-change screen for the "facebook" kind by supplying its layout, done
 * button, "your pages" title, screen name, and pull-to-refresh turned on.
 */
package com.obvara.android.mito.settings.facebook;

import com.obvara.android.mito.settings.ChangePageActivity;
import com.obvara.mito.R;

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
	protected int getDoneButtonViewId() {
		return R.id.doneFB;
	}

	@Override
	protected int getTitleText() {
		return R.string.your_pages;
	}
    protected boolean hasPullToRefresh() {
        return true;
    }

	@Override
	public String getScreenName() {
		return "facebookpages_change_page";
	}

}
