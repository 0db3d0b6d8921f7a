/*
 * Post composer screen for a Pinterest account, built on PagesPostFragment. After base view setup
 * it sets the length counter to count down against the Pinterest cap. It supplies a
 * SelectBBFragment as the board picker and asks it for pages when that child is shown. It also
 * names the Pinterest footer, customizations class and screen name, and ignores board change
 * callbacks.
 */
package com.obvara.android.obvara.plugins.impl.pinterest.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.obvara.android.obvara.model.socialaccounts.PinterestAccount;
import com.obvara.android.obvara.plugins.impl.pinterest.PinterestPlugin;
import com.obvara.android.obvara.plugins.impl.pinterest.PinterestPostCustomizations;
import com.obvara.android.obvara.plugins.ui.custompost.MitoChildFragment;
import com.obvara.android.obvara.plugins.ui.custompost.PagesPostFragment;
import com.obvara.android.obvara.plugins.ui.custompost.PostFooterFragment;
import com.obvara.android.obvara.settings.SelectBBFragment;
import com.obvara.android.obvara.util.OnBlogOrBoardChangeListener;

public class PinterestPostFragment extends PagesPostFragment implements OnBlogOrBoardChangeListener {

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the base setup; with incremental counting off, the counter works toward the
        // 500-character limit set on the next line rather than counting up.
        obvaraTextLenghtView.setCountDirectionIncremental(false);
        obvaraTextLenghtView.setMaxText(PinterestPlugin.MAX_POST_SIZE);
    }

    @Override
    public void onBlogOrBoardChange(String idNameNewBlog) {
    }

    @Override
    protected PinterestPostCustomizations getCustomPostObject() {
        // The cast relies on the account's customization object being a
        // PinterestPostCustomizations; any other type throws ClassCastException.
        return (PinterestPostCustomizations) mSocialAccount.getCustomPostCustomization();
    }

    @Override
    protected MitoChildFragment getSelectionFragment() {
        return SelectBBFragment.newInstance("", false, false);
    }

    @Override
    public void onChildFragmentShow(MitoChildFragment childFragment) {
        // Only the child shown under the "pages_fragment" tag is treated as the board list; the
        // cast assumes it is the SelectBBFragment returned by getSelectionFragment.
        if(childFragment.getTag().equals("pages_fragment"))
            ((SelectBBFragment)childFragment).requestPages();
    }

    @Override
    public Class<? extends PostFooterFragment> getCustomFooterClass() {
        return PinterestFooterFragment.class;
    }

    @Override
    public PinterestAccount getSocialAccount() {
        return (PinterestAccount) mSocialAccount;
    }

    @Override
    public String getScreenName() {
        return "pinterest_settings";
    }
}
