/*
 * Sets up the custom post screen for a LinkedIn pages account. After the shared pages view is
 * built, it adjusts the text length counter, then gives the base class the page picker, the footer
 * class and the screen name. Both getCustomPostObject and getSocialAccount narrow the inherited
 * account field by casting, so the fragment must be bound to a LinkedinPagesAccount.
 */
package com.obvara.android.obvara.plugins.impl.linkedinpages.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.obvara.android.obvara.R;
import com.obvara.android.obvara.model.socialaccounts.LinkedinPagesAccount;
import com.obvara.android.obvara.model.socialaccounts.SocialAccountIdentifier;
import com.obvara.android.obvara.plugins.impl.linkedin.LinkedInPlugin;
import com.obvara.android.obvara.plugins.impl.linkedinpages.LinkedinPagesPostCustomizations;
import com.obvara.android.obvara.plugins.ui.custompost.MitoChildFragment;
import com.obvara.android.obvara.plugins.ui.custompost.PagesPostFragment;
import com.obvara.android.obvara.plugins.ui.custompost.PostFooterFragment;
import com.obvara.android.obvara.settings.SelectPageFragment;

public class LinkedinPagesPostFragment extends PagesPostFragment {

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Runs after super.onViewCreated so the counter view already exists; it turns off
		// incremental counting and caps the limit at LinkedInPlugin's maximum post size.
		obvaraTextLenghtView.setCountDirectionIncremental(false);
		obvaraTextLenghtView.setMaxText(LinkedInPlugin.MAX_POST_SIZE);
	}

	@Override
	protected LinkedinPagesPostCustomizations getCustomPostObject() {
		// Throws ClassCastException if the account's customization object is not a
		// LinkedinPagesPostCustomizations.
		return ((LinkedinPagesPostCustomizations)mSocialAccount.getCustomPostCustomization());
	}

	@Override
	protected MitoChildFragment getSelectionFragment() {
		// The selection list is built from the identifier of this page's host account (same id,
		// which host accounts also use as page id), titled with the your_companies string.
		return SelectPageFragment.newInstance(new SocialAccountIdentifier(getSocialAccount().getGroupID(),
				getSocialAccount().getId(), getSocialAccount().getId(), LinkedInPlugin.KIND),
				getString(R.string.your_companies), false, false);
	}

	@Override
	public Class<? extends PostFooterFragment> getCustomFooterClass() {
		return LinkedinPagesFooterFragment.class;
	}

	@Override
	public LinkedinPagesAccount getSocialAccount() {
		return ((LinkedinPagesAccount)mSocialAccount);
	}

	@Override
	public String getScreenName() {
		// Fixed name reported for this screen.
		return "linkedincompanies_custom_post";
	}
}
