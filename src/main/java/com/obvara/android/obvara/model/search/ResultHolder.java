package com.obvara.android.obvara.model.search;

import com.obvara.android.obvara.post.MediaObject;

import org.json.JSONObject;

/**
 * One external media search result: its id, URL and media type. Subclasses give the
 * provider-specific fields as the JSON extra that travels with the media object.
 */
public abstract class ResultHolder {
    private final String id;
    private final String url;
    private final MediaObject.MediaType type;

    public ResultHolder(String id, String url, MediaObject.MediaType type) {
        this.id = id;
        this.url = url;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public MediaObject.MediaType getType() {
        return type;
    }

    public abstract JSONObject getExtra();
}
