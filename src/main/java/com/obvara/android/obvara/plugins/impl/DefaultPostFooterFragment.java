/*
 * Supplies the plain footer shown under a custom post: onCreateView inflates the
 * default_post_footer layout with attach set to false, so the fragment framework, not this call,
 * adds it to the container.
 */
package com.obvara.android.obvara.plugins.impl;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvara.android.obvara.R;
import com.obvara.android.obvara.plugins.ui.custompost.PostFooterFragment;

public class DefaultPostFooterFragment extends PostFooterFragment {

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.default_post_footer, container, false);
    }
}
