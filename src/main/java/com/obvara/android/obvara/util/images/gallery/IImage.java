package com.obvara.android.obvara.util.images.gallery;

/**
 * One image of an IImageList.
 */
public interface IImage {
}
