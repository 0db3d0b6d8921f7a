/*
 * Footer that inflates the generic custom footer layout, with all behaviour inherited from
 * PostFooterFragment.
 */
package com.obvara.android.obvara.plugins.ui.custompost;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvara.android.obvara.R;

public class DefaultCustomFooterFragment extends PostFooterFragment
{
    @Override
    public View onCreateView(final LayoutInflater inflater,
                             @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState)
    {
        // Not attached to the container here; the fragment manager adds the returned view.
        return inflater.inflate(R.layout.custom_footer_fragment, container, false);
    }

}
