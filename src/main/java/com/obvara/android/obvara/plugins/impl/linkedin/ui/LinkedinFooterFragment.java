/*
 * Footer for the LinkedIn custom post screen that only inflates its own layout, which must contain
 * the privacy button that LinkedInPostFragment looks up.
 */
package com.obvara.android.obvara.plugins.impl.linkedin.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvara.android.obvara.R;
import com.obvara.android.obvara.plugins.ui.custompost.PostFooterFragment;

public class LinkedinFooterFragment extends PostFooterFragment{

    /**
     * Fragments need a public no-argument constructor so that Android can recreate them.
     */
    public LinkedinFooterFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the framework attaches the returned view itself.
        return inflater.inflate(R.layout.custom_linkedin_footer_fragment, container, false);
    }
}
