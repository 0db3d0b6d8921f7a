/*
 * Adapts the generic custom-post screen for Dropbox. It narrows the account and its stored
 * customization to the Dropbox types, uses the shared default footer and reports a fixed screen
 * name for tracking, leaving all editing behaviour to the parent fragment.
 */
package com.obvara.android.obvara.plugins.impl.dropbox.ui;

import com.obvara.android.obvara.model.socialaccounts.DropboxAccount;
import com.obvara.android.obvara.plugins.impl.dropbox.DropboxPostCustomizations;
import com.obvara.android.obvara.plugins.ui.custompost.CustomPostFragment;
import com.obvara.android.obvara.plugins.ui.custompost.DefaultCustomFooterFragment;
import com.obvara.android.obvara.plugins.ui.custompost.PostFooterFragment;

public class DropboxPostFragment extends CustomPostFragment {

    @Override
    protected DropboxPostCustomizations getCustomPostObject() {
        // A ClassCastException follows if the account's customization is not a
        // DropboxPostCustomizations.
        return (DropboxPostCustomizations) mSocialAccount.getCustomPostCustomization();
    }

    @Override
    public Class<? extends PostFooterFragment> getCustomFooterClass() {
        // Uses the shared DefaultCustomFooterFragment, so Dropbox posts get no network-specific
        // footer buttons.
        return DefaultCustomFooterFragment.class;
    }

    @Override
    public DropboxAccount getSocialAccount() {
        return (DropboxAccount) mSocialAccount;
    }

    @Override
    public String getScreenName() {
        return "dropbox_custom_post";
    }
}
