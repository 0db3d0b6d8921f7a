/*
 * Footer shown under a Pinterest post draft; it only inflates its layout and leaves all behaviour
 * to PostFooterFragment.
 */
package com.obvara.android.obvara.plugins.impl.pinterest.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvara.android.obvara.R;
import com.obvara.android.obvara.plugins.ui.custompost.PostFooterFragment;

public class PinterestFooterFragment extends PostFooterFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.pinterest_footer_fragment, container, false);
    }
}
