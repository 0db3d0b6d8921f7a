/*
 * Tumblr post-options screen built on PagesPostFragment: it offers a blog picker preselected with
 * the plugin's current blog and records, in the post's TumblrPostCustomizations, whether the user
 * picked a different blog. onPageChanged(String) writes that flag and isPageChanged reads it back;
 * while there is no custom post object, the first does nothing and the second reports false.
 */
package com.obvara.android.mito.plugins.impl.tumblr.ui;

import com.obvara.android.mito.plugins.impl.tumblr.TumblrPlugin;
import com.obvara.android.mito.plugins.impl.tumblr.TumblrPostCustomizations;
import com.obvara.android.mito.plugins.ui.custompost.CustomPostFooterFragment;
import com.obvara.android.mito.plugins.ui.custompost.MitoChildFragment;
import com.obvara.android.mito.plugins.ui.custompost.PagesPostFragment;
import com.obvara.android.mito.settings.SelectBlogsAndBoardsFragment;
import com.obvara.mito.R;

public class TumblrPostFragment extends PagesPostFragment {

    @Override
    protected MitoChildFragment getSelectionFragment() {
        String selectedBlog = ((TumblrPlugin) getMitoPlugin()).getSelectedBlog().getBlogID();
        return SelectBlogsAndBoardsFragment.newInstance("tumblr",
                getString(R.string.blog_for_this_post), selectedBlog, false, false);
    }

    @Override
    public boolean isPageChanged() {
        return getCustomPostObject() == null ? false
                : ((TumblrPostCustomizations) getCustomPostObject()).isPageHasChanged();
    }

    @Override
    public void onPageChanged() {
    }

    @Override
    public void onPageChanged(final String pageID) {
        if (getCustomPostObject() != null) {
            // The flag compares against the plugin's selected blog, not the previously picked
            // page: with blog "a" selected, picking "b" sets it true and picking "a" again resets
            // it to false.
            boolean pageChanged = !((TumblrPlugin) getMitoPlugin()).getSelectedBlog()
                    .getBlogID().equals(pageID);
            ((TumblrPostCustomizations) getCustomPostObject()).setPageHasChanged(pageChanged);
        }
    }

    @Override
    public String getScreenName() {
        return "tumblr_settings";
    }

    @Override
    public Class<? extends CustomPostFooterFragment> getCustomFooterClass() {
        return TumblrFooterFragment.class;
    }
}
