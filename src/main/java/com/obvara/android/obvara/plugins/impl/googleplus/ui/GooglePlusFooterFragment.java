/*
 * Supplies the footer view for the Google+ custom post screen by inflating its own layout, which
 * the fragment framework then attaches to the container, and leaves all footer behaviour to
 * PostFooterFragment.
 */
package com.obvara.android.obvara.plugins.impl.googleplus.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvara.android.obvara.R;
import com.obvara.android.obvara.plugins.ui.custompost.PostFooterFragment;

public class GooglePlusFooterFragment extends PostFooterFragment {

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.custom_googleplus_footer_fragment, container, false);
    }
}
