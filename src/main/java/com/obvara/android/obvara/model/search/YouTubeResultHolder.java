package com.obvara.android.obvara.model.search;

import com.obvara.android.obvara.post.MediaObject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Search result for a YouTube video; its media type is always INTERNET_YOUTUBE_VIDEO.
 */
public class YouTubeResultHolder extends ResultHolder {

    private String title;
    private String description;
    private String duration;
    private String thumbnailUrl;
    private boolean embed;

    public YouTubeResultHolder(String id, String url) {
        super(id, url, MediaObject.MediaType.INTERNET_YOUTUBE_VIDEO);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setEmbed(boolean value) {
        embed = value;
    }

    public boolean canEmbed() {
        return embed;
    }

    /**
     * Builds a new object on every call. Null strings are left out, but "embed" is always
     * present; it reads false until setEmbed is called.
     */
    @Override
    public JSONObject getExtra() {
        JSONObject extra = new JSONObject();
        try {
            extra.putOpt("description", description);
            extra.put("embed", embed);
            extra.putOpt("imageUrl", thumbnailUrl);
            extra.putOpt("title", title);
            extra.putOpt("url", getUrl());
        } catch (JSONException e) {
        }
        return extra;
    }
}
