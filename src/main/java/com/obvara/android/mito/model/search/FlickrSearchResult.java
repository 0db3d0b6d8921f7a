/*
 * Models one image hit from a photo search as a SearchResult of type IMAGE. The title, link and
 * two picture URIs are filled in by setters after construction. getExtra copies the id, picture
 * URIs and title into a new map on each call, so callers can pass them on as plain key/value data.
 */
package com.obvara.android.mito.model.search;

import java.util.HashMap;

public class FlickrSearchResult extends SearchResult {
	
	private String title;
	private String link;
	
	private String pictureUri;
	private String smallPictureUri;
	
	private HashMap<String,Object> extra;

	public FlickrSearchResult(String id, String url) {
		super(id, url, SearchResult.Type.IMAGE);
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
	 * Builds a fresh map on every call instead of returning the extra field, so changing the
	 * returned map never changes this result. A key is added only when its value is non-null, so a
	 * result with only an id set yields just photoId. The link is not copied.
	 */
	public HashMap<String,Object> getExtra() {
		HashMap<String, Object> ret = new HashMap<String, Object>();
		if (getId() != null) ret.put("photoId", getId());
		if (getPictureUri() != null) ret.put("picture", getPictureUri());
		if (getSmallPictureUri() != null) ret.put("picture_s", getSmallPictureUri());
		if (getTitle() != null) ret.put("title", getTitle());
		return ret;
	}
}
