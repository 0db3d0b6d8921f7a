/*
 * Contract for an indexed collection of IImage items that can be looked up by position or Uri,
 * removed from, and closed when done.
 */
package com.obvara.android.obvara.util.images.gallery;

import android.net.Uri;

import java.util.HashMap;

public interface IImageList {
    public void close();

    public int getCount();

    public IImage getImageAt(int index);

    public IImage getImageForUri(Uri uri);
    public int getImageIndex(IImage image);

    public boolean removeImage(IImage image);

    public boolean removeImageAt(int i);

    public boolean isEmpty();

    public HashMap<String, String> getBucketIds();

}
