package com.obvara.android.obvara.plugins.ui.custompost;

import com.obvara.android.obvara.widgets.ShowableItem;

/**
 * Decouple HashtagsMentionsFragment from the class that contains it.
 */
public interface HashtagMentionInterface
{
    /**
     * Receives the item the user picked from the hashtag or mention list.
     */
    void onItemSelected(ShowableItem selectedItem);

    void dismissHashtagFragment();

    void dismissMentionFragment();
}
