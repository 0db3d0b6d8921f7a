/*
 * Sets up the Pinterest post screen. It configures the text-length counter with a 500-character
 * limit and opens the board picker with the plugin's current board preselected. It also records on
 * the post's Pinterest customization object whether the board chosen for this post differs from
 * that board. isPageChanged reads the flag that onPageChanged(String) writes, and both do nothing
 * when there is no customization object.
 */
package com.obvara.android.mito.plugins.impl.pinterest.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.obvara.android.mito.plugins.impl.pinterest.PinterestPlugin;
import com.obvara.android.mito.plugins.impl.pinterest.PinterestPostCustomizations;
import com.obvara.android.mito.plugins.ui.custompost.CustomPostFooterFragment;
import com.obvara.android.mito.plugins.ui.custompost.MitoChildFragment;
import com.obvara.android.mito.plugins.ui.custompost.PagesPostFragment;
import com.obvara.android.mito.settings.SelectBlogsAndBoardsFragment;
import com.obvara.mito.R;

public class PinterestPostFragment extends PagesPostFragment {

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The base class must build the view before the counter field is configured here.
        super.onViewCreated(view, savedInstanceState);

        // The counter is set to non-incremental mode, with the limit set on the next line.
        obvaraTextLenghtView.setCountDirectionIncremental(false);
        obvaraTextLenghtView.setMaxText(500);
    }

    @Override
    protected MitoChildFragment getSelectionFragment() {

        PinterestPlugin mPlugin = ((PinterestPlugin) getMitoPlugin());
        // With no board selected yet, the picker opens without a preselected board.
        String selectedBoardID = mPlugin.getSelectedBoard() == null ? null : mPlugin.getSelectedBoard().getBoardID();

        // The picker is opened for the "pinterest" kind, titled with the board-for-this-post
        // string, and given the preselected ID, which may be null.
        return SelectBlogsAndBoardsFragment.newInstance("pinterest", getString(R.string.board_for_this_post),selectedBoardID,false, false);
    }

    @Override
    public String getScreenName() {
        return "pinterest_settings";
    }

    @Override
    public boolean isPageChanged() {
        // With no customization object there is nothing to compare, so the page is reported as
        // unchanged.
        return getCustomPostObject() == null ? false : ((PinterestPostCustomizations) getCustomPostObject()).isPageHasChanged();
    }

    /**
     * This overload does nothing; board changes are recorded only by the overload that takes an
     * ID.
     */
    @Override
    public void onPageChanged() {
    }

    @Override
    public void onPageChanged(String pageID) {

        // The chosen board goes with the post. Choosing the plugin's own board resets the flag to
        // false; any other ID, including null, or no board selected yet, sets it to true.
        if (getCustomPostObject() != null) {
            PinterestPlugin mPlugin = ((PinterestPlugin) getMitoPlugin());
            ((PinterestPostCustomizations) getCustomPostObject()).setBoardID(pageID);
            ((PinterestPostCustomizations) getCustomPostObject()).setPageHasChanged(mPlugin.getSelectedBoard() == null || !mPlugin.getSelectedBoard().getBoardID().equals(pageID));
        }
    }

    @Override
    public Class<? extends CustomPostFooterFragment> getCustomFooterClass() {
        // Supplies the Pinterest-specific footer class for the base post screen to instantiate.
        return PinterestFooterFragment.class;
    }
}
