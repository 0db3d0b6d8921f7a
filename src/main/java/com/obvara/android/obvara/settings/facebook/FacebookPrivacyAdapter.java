/*
 * Shows the three Facebook privacy levels in the shared SelectableItemAdapter. Each list position
 * maps to a FacebookPlugin.FacebookPrivacy value, and each row is labelled with that value's
 * localized string resource.
 */
package com.obvara.android.obvara.settings.facebook;

import android.content.Context;

import com.obvara.android.obvara.plugins.impl.facebook.FacebookPlugin;
import com.obvara.android.obvara.settings.SelectableItemAdapter;

public class FacebookPrivacyAdapter extends SelectableItemAdapter<FacebookPlugin.FacebookPrivacy> {

    /**
     * Creates a new privacy adapter based on {@link SelectableItemAdapter}.
     */
    public FacebookPrivacyAdapter(Context context, String kind) {
        super(context, kind);
    }



    @Override
    public int getCount() {
        // Fixed size; getItem below must map exactly this many positions.
        return 3;
    }

    @Override
    public FacebookPlugin.FacebookPrivacy getItem(int position) {
        // Positions 0 and 1 map to EVERYONE and ALL_FRIENDS. Every other position, including
        // out-of-range ones, falls through to SELF.
        if(position == 0) {
            return FacebookPlugin.FacebookPrivacy.EVERYONE;
        } else if (position == 1) {
            return FacebookPlugin.FacebookPrivacy.ALL_FRIENDS;
        } else {
            return FacebookPlugin.FacebookPrivacy.SELF;
        }
    }



    @Override
    protected void setText(ItemHolder holder, FacebookPlugin.FacebookPrivacy item) {
        holder.name.setText(FacebookPlugin.FacebookPrivacy.getLocalizedPrivacyResourceId(item));
    }
}
