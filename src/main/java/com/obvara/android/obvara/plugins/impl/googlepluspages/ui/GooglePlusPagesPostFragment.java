package com.obvara.android.obvara.plugins.impl.googlepluspages.ui;

import com.obvara.android.obvara.R;
import com.obvara.android.obvara.model.socialaccounts.GooglePlusPagesAccount;
import com.obvara.android.obvara.model.socialaccounts.SocialAccountIdentifier;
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

    @Override
    protected MitoChildFragment getSelectionFragment() {
        // The selection panel lists the pages of this post's account under the your_pages title;
        // both trailing flags are passed as false.
        return SelectPageFragment.newInstance(SocialAccountIdentifier.buildFromSocialAccount(getSocialAccount()),
                getString(R.string.your_pages), false, false);
    }

    @Override
    public Class<? extends PostFooterFragment> getCustomFooterClass() {
        return GooglePlusPagesFooterFragment.class;
    }

    @Override
    public GooglePlusPagesAccount getSocialAccount() {
        // Assumes mSocialAccount is a GooglePlusPagesAccount; getCustomPostObject makes the same
        // kind of assumption about the customizations type.
        return (GooglePlusPagesAccount) mSocialAccount;
    }

    @Override
    public String getScreenName() {
        return "googlepluspages_custom_post";
    }
}
