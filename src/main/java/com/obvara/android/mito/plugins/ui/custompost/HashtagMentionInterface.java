/*
 * Lets hashtag and mention panels close themselves and reset their toolbar buttons.
 */
package com.obvara.android.mito.plugins.ui.custompost;

public interface HashtagMentionInterface {
    void setSelectedHashtagButton(boolean b);

    void dismissHashtagFragment();

    void dismissMentionFragment();

    void setSelectedMentionButton(boolean b);
}
