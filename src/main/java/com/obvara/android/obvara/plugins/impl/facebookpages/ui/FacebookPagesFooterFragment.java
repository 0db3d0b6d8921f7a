/*
 * Supplies the footer shown under a Facebook page's custom post by inflating a fixed layout.
 */
package com.obvara.android.obvara.plugins.impl.facebookpages.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvara.android.obvara.R;
import com.obvara.android.obvara.plugins.ui.custompost.PostFooterFragment;

public class FacebookPagesFooterFragment extends PostFooterFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passing false stops the inflater from attaching the view; the fragment framework adds
        // the returned view to the container itself.
        return inflater.inflate(R.layout.faceboook_pages_footer_fragment, container, false);
    }

}
