/*
 * Post composer for a Tumblr account, built on PagesPostFragment. It supplies a SelectBBFragment
 * as the blog picker and triggers its page request when that child is shown. It names the Tumblr
 * footer, customizations class and screen name. Unlike the Pinterest composer it leaves the length
 * counter at the base settings, and it accepts blog change callbacks without acting on them.
 */
package com.obvara.android.obvara.plugins.impl.tumblr.ui;

import com.obvara.android.obvara.model.socialaccounts.TumblrAccount;
import com.obvara.android.obvara.plugins.impl.tumblr.TumblrPostCustomizations;
import com.obvara.android.obvara.plugins.ui.custompost.MitoChildFragment;
import com.obvara.android.obvara.plugins.ui.custompost.PagesPostFragment;
import com.obvara.android.obvara.plugins.ui.custompost.PostFooterFragment;
import com.obvara.android.obvara.settings.SelectBBFragment;
import com.obvara.android.obvara.util.OnBlogOrBoardChangeListener;

public class TumblrPostFragment extends PagesPostFragment implements OnBlogOrBoardChangeListener {

    @Override
    protected MitoChildFragment getSelectionFragment() {
        return SelectBBFragment.newInstance("", false, false);
    }

    /**
     * The tag check stops any other child fragment from reaching the cast below.
     */
    @Override
    public void onChildFragmentShow(MitoChildFragment childFragment) {
        // The blog list is a SelectBBFragment, not the base class's SelectPageFragment.
        if(childFragment.getTag().equals(PAGES_FRAGMENT))
            ((SelectBBFragment)childFragment).requestPages();
    }

    @Override
    protected TumblrPostCustomizations getCustomPostObject() {
        // The cast assumes the account's customization object is a TumblrPostCustomizations;
        // otherwise it throws ClassCastException.
        return (TumblrPostCustomizations) mSocialAccount.getCustomPostCustomization();
    }

    @Override
    public Class<? extends PostFooterFragment> getCustomFooterClass() {
        return TumblrFooterFragment.class;
    }

    @Override
    public TumblrAccount getSocialAccount() {
        return (TumblrAccount) mSocialAccount;
    }

    @Override
    public String getScreenName() {
        return "tumblr_settings";
    }

    @Override
    public void onBlogOrBoardChange(String idNameNewBlog) {
    }
}
