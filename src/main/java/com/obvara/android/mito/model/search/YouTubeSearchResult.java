/*
 * Models one video hit as a SearchResult of type VIDEO, with title, description, duration,
 * thumbnail URL and an embed flag set after construction. getExtra packs these into a fresh map on
 * each call for code that takes untyped key/value data.
 */
package com.obvara.android.mito.model.search;

import java.util.HashMap;

public class YouTubeSearchResult extends SearchResult {

	private String title;
	private String description;
	private String duration;
	private String thumbnailUrl;
	/**
	 * Defaults to false, so canEmbed reports false for any result whose setEmbed was never called.
	 */
	private boolean embed;
	
	public YouTubeSearchResult(String id, String url) {
		super(id, url, SearchResult.Type.VIDEO);
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDuration() {
		return duration;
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
	 * The embed entry is always put, because a primitive boolean cannot be null, while each string
	 * field is added only when non-null. Duration is not copied. With only id and url set, the map
	 * holds embed=false and url.
	 */
	public HashMap<String,Object> getExtra() {
		HashMap<String, Object> extra = new HashMap<String, Object>();
		
		if (getDescription() != null) extra.put("description", getDescription());
		
		extra.put("embed", canEmbed());
		
		if (getThumbnailUrl() != null) extra.put("imageUrl", getThumbnailUrl());
		if (getTitle() != null) extra.put("title", getTitle());
		if (getUrl() != null) extra.put("url", getUrl());
		
		return extra;
	}
}
