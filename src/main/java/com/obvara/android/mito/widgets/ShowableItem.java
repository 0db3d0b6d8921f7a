/*
 * Declares read-only string accessors for an item's image URL, names, tag and id.
 */
package com.obvara.android.mito.widgets;

public interface ShowableItem {

    String getImageUrl();

    String getShowableName();

    String getTag();

    String getDisplayName();

    String getID();

}
