/*
 * Holds one hashtag row and presents it through ShowableItem. Both its showable and display names
 * are the tag text, while the image URL and ID are always null. The count is kept as a String.
 */
package com.obvara.android.mito.database;

import com.obvara.android.obvara.widgets.ShowableItem;

public class MySqlHashtags implements ShowableItem {

	private String hashtag;
	private String provider;
	private String count;

	public String getHashtag() {
		return hashtag;
	}

	public void setHashtag(String hashtag) {
		this.hashtag = hashtag;
	}
	
	public String getProvider() {
		return provider;
	}
	
	public void setProvider(String provider) {
		this.provider = provider;
	}
	
	public String getCount() {
		return count;
	}
	
	public void setCount(String count) {
		this.count = count;
	}

	/**
	 * A fixed label that marks the item as a hashtag.
	 */
	public String getTag() {
		return "hashtag";
	}

	@Override
	public String getShowableName() {
		return getHashtag();
	}

	@Override
	public String getDisplayName() {
		return getHashtag();
	}

	@Override
	public String getImageUrl() {
		return null;
	}

	@Override
	public String getID() {
		return null;
	}

}
