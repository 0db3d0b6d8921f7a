/*
 * Holds one Flickr photo search result as an internet photo: the constructor fixes the media type
 * passed to ResultHolder, the setters fill in the title, link and two picture URIs, and getExtra
 * packs the id, both pictures and the title into a JSON object.
 */
package com.obvara.android.obvara.model.search;

import com.obvara.android.obvara.post.MediaObject;

import org.json.JSONException;
import org.json.JSONObject;

public class FlickrResultHolder extends ResultHolder {

    private String title;
    private String link;
    private String pictureUri;
    private String smallPictureUri;

    public FlickrResultHolder(String id, String generic_link) {
        super(id, generic_link, MediaObject.MediaType.INTERNET_PHOTO);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getPictureUri() {
        return pictureUri;
    }

    public void setPictureUri(String pictureUri) {
        this.pictureUri = pictureUri;
    }

    public String getSmallPictureUri() {
        return smallPictureUri;
    }

    public void setSmallPictureUri(String smallPictureUri) {
        this.smallPictureUri = smallPictureUri;
    }

    /**
     * Uses putOpt, so any field still null is left out of the object rather than written as a null
     * entry; the link is never included.
     */
    @Override
    public JSONObject getExtra() {
        JSONObject extra = new JSONObject();

        try {
            extra.putOpt("photoId", this.getId());
            extra.putOpt("picture", this.getPictureUri());
            extra.putOpt("picture_s", this.getSmallPictureUri());
            extra.putOpt("title", this.getTitle());
        } catch (JSONException e) {
        }
        return extra;
    }
}
