/*
 * Fragment for composing a post to a LinkedIn company page, built on the shared pages-post screen:
 * after the parent view is set up it limits the text to 700 characters, offers a company picker as
 * its selection child, and reads and records page changes through the post's LinkedIn
 * customizations object.
 */
package com.obvara.android.mito.plugins.impl.linkedinpages.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.obvara.android.mito.plugins.MitoPlugin;
import com.obvara.android.mito.plugins.impl.linkedinpages.LinkedinPagesPostCustomizations;
import com.obvara.android.mito.plugins.ui.custompost.CustomPostFooterFragment;
import com.obvara.android.mito.plugins.ui.custompost.MitoChildFragment;
import com.obvara.android.mito.plugins.ui.custompost.PagesPostFragment;
import com.obvara.android.mito.settings.SelectPageFragment;
import com.obvara.mito.R;

public class LinkedInPagesPostFragment extends PagesPostFragment {

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The counter counts down rather than up, so with the 700 limit set below it shows the
		// characters left.
		obvaraTextLenghtView.setCountDirectionIncremental(false);
		obvaraTextLenghtView.setMaxText(700);
	}
	
	@Override
	public String getScreenName() {
		return "linkedincompanies_custom_post";
	}
	
	@Override
	protected MitoChildFragment getSelectionFragment() {
		MitoPlugin mitoPlugin = getMitoPlugin();
		// The picker lists pages for the parent plugin's kind under the "your companies" title.
		return SelectPageFragment.newInstance(mitoPlugin.getParentPlugin().kind(), getString(R.string.your_companies), false, false);
	}
	
	@Override
	public boolean isPageChanged() {
		// The cast requires the custom post object to be a LinkedinPagesPostCustomizations; any
		// other type throws ClassCastException here and in onPageChanged.
		return ((LinkedinPagesPostCustomizations)this.getCustomPostObject()).isPageHasChanged();
	}
	
	@Override
	public void onPageChanged() {
		((LinkedinPagesPostCustomizations)this.getCustomPostObject()).setPageHasChanged(true);
	}
	
	@Override
	public Class<? extends CustomPostFooterFragment> getCustomFooterClass() {
		return LinkedinPagesFooterFragment.class;
	}

}
