/*
 * Holds the thumbnail and selection-marker views of one grid cell.
 */
package com.obvara.android.obvara.ui.media.external.page;

import android.widget.ImageView;

public class MediaHolder {
    public ImageView image;

    public ImageView selectionIndicator;
}
