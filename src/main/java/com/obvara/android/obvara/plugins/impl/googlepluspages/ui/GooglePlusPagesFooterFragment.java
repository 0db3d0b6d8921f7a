/*
 * Footer for the Google+ Pages post screen that only inflates googleplus_pages_footer_fragment,
 * leaving attachment to the container to the fragment framework.
 */
package com.obvara.android.obvara.plugins.impl.googlepluspages.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvara.android.obvara.R;
import com.obvara.android.obvara.plugins.ui.custompost.PostFooterFragment;

public class GooglePlusPagesFooterFragment extends PostFooterFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.googleplus_pages_footer_fragment, container, false);
    }
}
