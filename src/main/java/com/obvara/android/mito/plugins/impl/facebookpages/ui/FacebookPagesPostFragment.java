/*
 * Custom post screen for Facebook Pages: it opens a page picker for the parent Facebook plugin's
 * pages. It records a page change on the post's FacebookPagesPostCustomizations so that later
 * reads of isPageChanged see it, and it supplies the Facebook Pages footer.
 */
package com.obvara.android.mito.plugins.impl.facebookpages.ui;

import com.obvara.android.mito.plugins.MitoPlugin;
import com.obvara.android.mito.plugins.impl.facebookpages.FacebookPagesPostCustomizations;
import com.obvara.android.mito.plugins.ui.custompost.CustomPostFooterFragment;
import com.obvara.android.mito.plugins.ui.custompost.MitoChildFragment;
import com.obvara.android.mito.plugins.ui.custompost.PagesPostFragment;
import com.obvara.android.mito.settings.SelectPageFragment;
import com.obvara.mito.R;

public class FacebookPagesPostFragment extends PagesPostFragment {

    @Override
    public String getScreenName() {
        return "facebookpages_custom_post";
    }

    @Override
    protected MitoChildFragment getSelectionFragment(){
        MitoPlugin plugin = this.getMitoPlugin();

        // The picker is keyed by the parent plugin's kind, so it lists the Facebook account's
        // pages, with the your_pages string as its title.
        MitoChildFragment fragment = SelectPageFragment.newInstance(plugin.getParentPlugin().kind(), this.getString(R.string.your_pages), false, false);

        return fragment;
    }

    @Override
    public boolean isPageChanged() {
        // With no custom post object there is nothing to compare, so no change is reported.
        return getCustomPostObject() != null ? ((FacebookPagesPostCustomizations) getCustomPostObject()).isPageHasChanged() : false;
    }

    /**
     * Unlike isPageChanged, this does not check for null, so it requires the custom post object to
     * be set and to be a FacebookPagesPostCustomizations.
     */
    @Override
    public void onPageChanged() {
        ((FacebookPagesPostCustomizations) getCustomPostObject()).setPageHasChanged(true);
    }

    @Override
    public Class<? extends CustomPostFooterFragment> getCustomFooterClass() {
        return FacebookPagesFooterFragment.class;
    }
}
