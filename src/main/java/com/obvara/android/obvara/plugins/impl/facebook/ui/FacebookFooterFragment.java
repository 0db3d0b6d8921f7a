/*
 * Supplies the footer for Facebook posts: onCreateView inflates the faceboook_footer_fragment
 * layout without attaching it, which holds the privacy, place and friends buttons the post
 * fragment wires up.
 */
package com.obvara.android.obvara.plugins.impl.facebook.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvara.android.obvara.R;
import com.obvara.android.obvara.plugins.ui.custompost.PostFooterFragment;

public class FacebookFooterFragment extends PostFooterFragment {

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.faceboook_footer_fragment, container, false);
    }
}
