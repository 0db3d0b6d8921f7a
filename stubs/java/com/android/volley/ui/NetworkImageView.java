// Stand-in for VolleyPlus' com.android.volley.ui.NetworkImageView (unserved).
package com.android.volley.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.toolbox.ImageLoader;

/**
 * An ImageView that shows the image at a URL, loaded through an {@link ImageLoader}: the default
 * image while loading, then the bitmap, or the error image on failure. With an image listener set,
 * the listener is handed the bitmap (null on failure) instead.
 */
public class NetworkImageView extends ImageView {

    private int defaultImageResId;
    private int errorImageResId;
    private Response.Listener<Bitmap> imageListener;
    private ImageLoader.ImageContainer imageContainer;

    public NetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDefaultImageResId(int defaultImage) {
        defaultImageResId = defaultImage;
    }

    public void setErrorImageResId(int errorImage) {
        errorImageResId = errorImage;
    }

    public void setImageListener(Response.Listener<Bitmap> listener) {
        imageListener = listener;
    }

    /**
     * Loads the image at the URL, unless it is the one already shown or loading; an empty URL
     * shows the default image.
     */
    public void setImageUrl(String url, ImageLoader imageLoader) {
        if (imageContainer != null) {
            if (imageContainer.getRequestUrl().equals(url)) {
                return;
            }
            imageContainer.cancelRequest();
            imageContainer = null;
        }
        if (TextUtils.isEmpty(url)) {
            setDefaultImageOrNull();
            return;
        }
        imageContainer = imageLoader.get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                Bitmap bitmap = response.getBitmap();
                if (bitmap == null) {
                    setDefaultImageOrNull();
                } else if (imageListener != null) {
                    imageListener.onResponse(bitmap);
                } else {
                    setImageBitmap(bitmap);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (imageListener != null) {
                    imageListener.onResponse(null);
                } else if (errorImageResId != 0) {
                    setImageResource(errorImageResId);
                }
            }
        });
    }

    /**
     * Loads the image at the URL afresh, even when it is the one already shown.
     */
    public void setResetImageUrl(String url, ImageLoader imageLoader) {
        if (imageContainer != null) {
            imageContainer.cancelRequest();
            imageContainer = null;
        }
        setImageUrl(url, imageLoader);
    }

    private void setDefaultImageOrNull() {
        if (defaultImageResId != 0) {
            setImageResource(defaultImageResId);
        } else {
            setImageBitmap(null);
        }
    }
}
