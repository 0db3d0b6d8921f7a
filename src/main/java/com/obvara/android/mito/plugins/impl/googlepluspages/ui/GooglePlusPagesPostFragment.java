/*
 * Post-screen fragment for Google+ Pages. It records page changes on the post's shared
 * customization object, supplies the page-selection child screen and names its footer class.
 */
package com.obvara.android.mito.plugins.impl.googlepluspages.ui;

import com.obvara.android.mito.plugins.MitoPlugin;
import com.obvara.android.mito.plugins.impl.googlepluspages.GooglePlusPagesPostCustomizations;
import com.obvara.android.mito.plugins.ui.custompost.CustomPostFooterFragment;
import com.obvara.android.mito.plugins.ui.custompost.MitoChildFragment;
import com.obvara.android.mito.plugins.ui.custompost.PagesPostFragment;
import com.obvara.android.mito.settings.SelectPageFragment;
import com.obvara.mito.R;

public class GooglePlusPagesPostFragment extends PagesPostFragment {

    @Override
	public String getScreenName() {
		return "googlepluspages_custom_post";
	}

	@Override
	public boolean isPageChanged() {
		// Assumes the custom post object is a GooglePlusPagesPostCustomizations; any other type
		// makes this cast throw ClassCastException.
		GooglePlusPagesPostCustomizations customs = (GooglePlusPagesPostCustomizations) getCustomPostObject();
		return customs.isPageHasChanged();
	}

	@Override
	protected MitoChildFragment getSelectionFragment() {
		MitoPlugin plugin = getMitoPlugin();
		// The selection screen is built with the parent plugin's kind, not this plugin's own kind.
		String kind =  plugin.getParentPlugin().kind();
		return SelectPageFragment.newInstance(kind, getString(R.string.your_pages),false, false);
	}

	
    
	//General Public Methods
	@Override
	public void onPageChanged() {
		GooglePlusPagesPostCustomizations customs = (GooglePlusPagesPostCustomizations) getCustomPostObject();
		// Only ever sets the flag to true; it returns to false through the customization's clear
		// method.
		customs.setPageHasChanged(true);
	}

	@Override
	public Class<? extends CustomPostFooterFragment> getCustomFooterClass() {
		return GooglePlusPagesFooterFragment.class;
	}
}
