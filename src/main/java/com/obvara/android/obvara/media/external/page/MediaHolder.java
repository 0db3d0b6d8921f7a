/*
 * Per-cell view holder for search result grids: thumbnail plus selection indicator.
 */
package com.obvara.android.obvara.media.external.page;

import android.widget.ImageView;

import com.android.volley.ui.NetworkImageView;

public class MediaHolder
{
    public NetworkImageView image;
    public ImageView selectionIndicator;
}
