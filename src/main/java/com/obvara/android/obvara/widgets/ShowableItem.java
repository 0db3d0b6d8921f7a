/*
 * Declares the strings an item supplies: a tag, display and showable names, an image URL and an
 * id.
 */
package com.obvara.android.obvara.widgets;

public interface ShowableItem {
    public String getTag();

    public String getDisplayName();

    public String getShowableName();

    public String getImageUrl();

    public String getID();
}
