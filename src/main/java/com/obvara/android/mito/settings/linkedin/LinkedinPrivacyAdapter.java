/*
 * Feeds a selectable list with exactly two privacy choices: position 0 gives CONNECTIONS_ONLY and
 * every other position gives EVERYONE. Each row's label is the localized string resource that
 * LinkedinPrivacy maps the value to.
 */
package com.obvara.android.mito.settings.linkedin;

import android.content.Context;

import com.obvara.android.mito.plugins.impl.linkedin.LinkedInPlugin;
import com.obvara.android.mito.settings.SelectableItemAdapter;

public class LinkedinPrivacyAdapter extends SelectableItemAdapter<LinkedInPlugin.LinkedinPrivacy> {
    public LinkedinPrivacyAdapter(Context context, String kind) {
        super(context,kind);
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public LinkedInPlugin.LinkedinPrivacy getItem(int position) {
        // Any position other than 0 maps to EVERYONE, so the count of 2 and this mapping must
        // change together.
        return position == 0 ? LinkedInPlugin.LinkedinPrivacy.CONNECTIONS_ONLY : LinkedInPlugin.LinkedinPrivacy.EVERYONE;
    }

    @Override
    protected void setText(ItemHolder holder, LinkedInPlugin.LinkedinPrivacy linkedinPrivacy) {
        holder.name.setText(LinkedInPlugin.LinkedinPrivacy.getLocalizedPrivacyResourceId(linkedinPrivacy));
    }
}
