/*
 * Supplies the footer view of the mail post editor by inflating its layout; MailCustomPostFragment
 * names this class as its custom footer.
 */
package com.obvara.android.obvara.plugins.impl.mail.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvara.android.obvara.R;
import com.obvara.android.obvara.plugins.ui.custompost.PostFooterFragment;

public class MailFooterFragment extends PostFooterFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// attachToRoot is false because the fragment system attaches the view itself.
		return inflater.inflate(R.layout.custom_mail_footer_fragment, container, false);
	}

}
