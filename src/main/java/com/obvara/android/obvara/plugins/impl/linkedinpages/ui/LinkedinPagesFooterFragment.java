/*
 * Supplies the footer view for the LinkedIn pages post editor by inflating a fixed layout;
 * LinkedinPagesPostFragment names this class through its custom footer hook.
 */
package com.obvara.android.obvara.plugins.impl.linkedinpages.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvara.android.obvara.R;
import com.obvara.android.obvara.plugins.ui.custompost.PostFooterFragment;

public class LinkedinPagesFooterFragment extends PostFooterFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// attachToRoot is false because the fragment system adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.linkedin_pages_footer_fragment, container, false);
	}

}
