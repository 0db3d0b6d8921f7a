/*
 * Adapts PagesPostFragment to Google+ Pages by supplying typed access to the account and its
 * customizations, the Pages footer class, a screen name and the page selection panel.
 */
package com.obvara.android.obvara.plugins.impl.googlepluspages.ui;

import com.obvara.android.obvara.R;
import com.obvara.android.obvara.model.socialaccounts.GooglePlusPagesAccount;
import com.obvara.android.obvara.model.socialaccounts.SocialAccountIdentifier;
import com.obvara.android.obvara.plugins.impl.googleplus.GooglePlusPlugin;
import com.obvara.android.obvara.plugins.impl.googlepluspages.GooglePlusPagesPostCustomizations;
import com.obvara.android.obvara.plugins.ui.custompost.MitoChildFragment;
import com.obvara.android.obvara.plugins.ui.custompost.PagesPostFragment;
import com.obvara.android.obvara.plugins.ui.custompost.PostFooterFragment;
import com.obvara.android.obvara.settings.SelectPageFragment;

public class GooglePlusPagesPostFragment extends PagesPostFragment {

    @Override
    protected GooglePlusPagesPostCustomizations getCustomPostObject() {
        return (GooglePlusPagesPostCustomizations) mSocialAccount.getCustomPostCustomization();
    }

    /**
     * Builds a new SelectPageFragment on every call; the identifier's kind is
     * GooglePlusPlugin.KIND, the parent Google+ network, not GooglePlusPagesPlugin.KIND.
     */
    @Override
    protected MitoChildFragment getSelectionFragment() {
        // The selection panel lists the pages of this page's host account (same id, which host
        // accounts also use as page id) under the your_pages title; both trailing flags are false.
        return SelectPageFragment.newInstance(new SocialAccountIdentifier(getSocialAccount().getGroupID(),
                getSocialAccount().getId(), getSocialAccount().getId(), GooglePlusPlugin.KIND),
                getString(R.string.your_pages), false, false);
    }

    @Override
    public Class<? extends PostFooterFragment> getCustomFooterClass() {
        return GooglePlusPagesFooterFragment.class;
    }

    @Override
    public GooglePlusPagesAccount getSocialAccount() {
        return (GooglePlusPagesAccount) mSocialAccount;
    }

    @Override
    public String getScreenName() {
        return "googlepluspages_custom_post";
    }
}
