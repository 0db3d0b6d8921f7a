/*
 * Custom Dropbox post screen that reports itself to the framework as "dropbox_custom_post" and
 * uses the default footer fragment.
 */
package com.obvara.android.mito.plugins.impl.dropbox.ui;

import com.obvara.android.mito.plugins.ui.custompost.CustomPostFooterFragment;
import com.obvara.android.mito.plugins.ui.custompost.CustomPostFragment;
import com.obvara.android.mito.plugins.ui.custompost.DefaultFooterFragment;

public class DropboxPostFragment extends CustomPostFragment {

	@Override
	public String getScreenName() {
		return "dropbox_custom_post";
	}

	@Override
	public Class<? extends CustomPostFooterFragment> getCustomFooterClass() {
		return DefaultFooterFragment.class;
	}

}
