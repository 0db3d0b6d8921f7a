/*
 * Feeds a fixed two-row list of LinkedIn privacy choices into the shared selectable-item adapter.
 * Each row is labelled with the localized string resource for its choice.
 */
package com.obvara.android.obvara.settings.linkedin;

import android.content.Context;

import com.obvara.android.obvara.plugins.impl.linkedin.LinkedInPlugin;
import com.obvara.android.obvara.settings.SelectableItemAdapter;

/**
 * This class handles LinkedIn privacy adapter
 */
public class LinkedinPrivacyAdapter extends SelectableItemAdapter<LinkedInPlugin.LinkedinPrivacy> {
    public LinkedinPrivacyAdapter(Context context, String screen) {
        super(context, screen);
    }

    /**
     * Position 0 maps to CONNECTIONS_ONLY and any other position maps to EVERYONE. With getCount
     * at 2, the rows read CONNECTIONS_ONLY, then EVERYONE.
     */
    @Override
    public LinkedInPlugin.LinkedinPrivacy getItem(int position) {
        return position == 0 ? LinkedInPlugin.LinkedinPrivacy.CONNECTIONS_ONLY : LinkedInPlugin.LinkedinPrivacy.EVERYONE;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    protected void setText(SelectableItemAdapter<LinkedInPlugin.LinkedinPrivacy>.ItemHolder itemHolder, LinkedInPlugin.LinkedinPrivacy item) {
        // The label comes from a resource id looked up per enum value, so it follows the device
        // language.
        itemHolder.name.setText(LinkedInPlugin.LinkedinPrivacy.getLocalizedPrivacyResourceId(item));
    }
}
