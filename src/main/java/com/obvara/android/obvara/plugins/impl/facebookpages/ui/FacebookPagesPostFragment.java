/*
 * Custom-post screen for a Facebook page account, supplying what PagesPostFragment asks for: the
 * page's post customizations, a page picker, a footer class and a screen name. The account and its
 * customization object are cast from inherited fields. This only works if the account is a
 * FacebookPagesAccount whose customization is a FacebookPagesPostCustomizations; otherwise these
 * getters throw ClassCastException.
 */
package com.obvara.android.obvara.plugins.impl.facebookpages.ui;

import com.obvara.android.obvara.R;
import com.obvara.android.obvara.model.socialaccounts.FacebookPagesAccount;
import com.obvara.android.obvara.model.socialaccounts.SocialAccountIdentifier;
import com.obvara.android.obvara.plugins.impl.facebook.FacebookPlugin;
import com.obvara.android.obvara.plugins.impl.facebookpages.FacebookPagesPostCustomizations;
import com.obvara.android.obvara.plugins.ui.custompost.MitoChildFragment;
import com.obvara.android.obvara.plugins.ui.custompost.PagesPostFragment;
import com.obvara.android.obvara.plugins.ui.custompost.PostFooterFragment;
import com.obvara.android.obvara.settings.SelectPageFragment;

public class FacebookPagesPostFragment extends PagesPostFragment {

    @Override
    protected FacebookPagesPostCustomizations getCustomPostObject() {
        // Returns the customization object held by the account rather than a new one, so edits
        // made through it are seen by anything else reading the account's customization.
        return (FacebookPagesPostCustomizations)mSocialAccount.getCustomPostCustomization();
    }

    /**
     * The picker is titled with the your_pages string and gets false for both of its boolean
     * options; it is built again on every call.
     */
    @Override
    protected MitoChildFragment getSelectionFragment() {
        // The page picker is keyed by the identifier of this page's host account (same id, which
        // host accounts also use as page id), so it lists that account's pages.
        SelectPageFragment selectPageFragment = SelectPageFragment.newInstance(new SocialAccountIdentifier(getSocialAccount().getGroupID(),
                getSocialAccount().getId(), getSocialAccount().getId(), FacebookPlugin.KIND), getString(R.string.your_pages), false, false);
        return selectPageFragment;
    }

    @Override
    public Class<? extends PostFooterFragment> getCustomFooterClass() {
        return FacebookPagesFooterFragment.class;
    }

    @Override
    public FacebookPagesAccount getSocialAccount() {
        return (FacebookPagesAccount)mSocialAccount;
    }

    @Override
    public String getScreenName() {
        // Constant label for this screen; it is the same whichever page account is shown.
        return "facebookpages_custom_post";
    }
}
