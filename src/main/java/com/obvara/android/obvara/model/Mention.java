package com.obvara.android.obvara.model;

import com.obvara.android.obvara.widgets.ShowableItem;

/**
 * A friend of a network account offered in the "@" picker: the network's id, the handle to
 * insert (mention, without "@"), the full name, the profile image URL (profile) and the network
 * kind (provider).
 */
public class Mention implements ShowableItem {
    private String id;
    private String mention;
    private String name;
    private String profile;
    private String provider;

    public void setId(String id) {
        this.id = id;
    }

    public void setMention(String mention) {
        this.mention = mention;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    @Override
    public String getTag() {
        return "mention";
    }

    @Override
    public String getDisplayName() {
        return getShowableName();
    }

    /**
     * The text put into the post, e.g. "@jane".
     */
    @Override
    public String getShowableName() {
        return "@" + mention;
    }

    @Override
    public String getImageUrl() {
        return profile;
    }

    @Override
    public String getID() {
        return id;
    }
}
