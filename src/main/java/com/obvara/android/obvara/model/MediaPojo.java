package com.obvara.android.obvara.model;

import android.net.Uri;

/**
 * A picked media item: its content Uri, file path and MIME type.
 */
public class MediaPojo {
    private Uri uri;
    private String path;
    private String mimetype;

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setMimetype(String mimetype) {
        this.mimetype = mimetype;
    }
}
