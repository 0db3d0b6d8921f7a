/*
 * Supplies the footer for the Twitter post screen by inflating its own footer layout, leaving all
 * footer behaviour to PostFooterFragment.
 */
package com.obvara.android.obvara.plugins.impl.twitter.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvara.android.obvara.R;
import com.obvara.android.obvara.plugins.ui.custompost.PostFooterFragment;

public class TwitterFooterFragment extends PostFooterFragment
{
    @Override
    public View onCreateView(final LayoutInflater inflater,
                             @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.custom_twitter_footer_fragment, container, false);
    }
}
