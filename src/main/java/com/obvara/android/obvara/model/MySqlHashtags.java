/*
 * Carries a hashtag with its provider and count as text, and exposes it to list widgets through
 * ShowableItem, where the hashtag serves as both names.
 */
package com.obvara.android.obvara.model;

import com.obvara.android.obvara.widgets.ShowableItem;

public class MySqlHashtags implements ShowableItem {
    private String hashtag;

    public String getHashtag() {
        return hashtag;
    }

    public void setHashtag(String hashtag) {
        this.hashtag = hashtag;
    }

    private String provider;
    /**
     * The count is kept as text, not as a number.
     */
    private String count;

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

    @Override
    public String getShowableName() {
        return getHashtag();
    }

    @Override
    public String getDisplayName() {
        return getHashtag();
    }

    /**
     * No ID or image is held, so both of these return null, and every instance reports the tag
     * "hashtag".
     */
    @Override
    public String getID() {
        return null;
    }

    @Override
    public String getImageUrl() {
        return null;
    }

    @Override
    public String getTag() {
        return "hashtag";
    }
}
