/*
 * Base class for media-selection screens that shows a contextual action bar whose subtitle counts
 * the selected items. The action mode is created on the first startActionMode call and reused
 * after that. When the mode is destroyed, whether through closeContextualBar or by the user, the
 * subclass's addMediaObjectToPostObject runs, the reference is cleared and the activity finishes
 * with a slide from the top.
 */
package com.obvara.android.obvara;

import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.obvara.android.obvara.ui.MitoAnimationHelper;

public abstract class MitoMediaActivity extends MitoActionBarActivity implements ActionMode.Callback {

    protected final int MAX_SELECTED = 1;
    protected ActionMode mActionMode;
    protected boolean mUseMediaObjectFromPreview = false;

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.select_media_local, menu);
        mode.setTitle(getResources().getString(R.string.select_media));
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework the menu was not changed.
        return false;
    }


    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return false;
    }

    protected void startActionMode(final int numSelected) {
        // An existing mode is reused, so later selection changes only refresh the subtitle.
        if(mActionMode == null) {
            mActionMode = this.startSupportActionMode(this);
        }
        // numSelected is passed both as the plural selector and as the format argument, so 3
        // selects the "other" form filled with 3.
        mActionMode.setSubtitle(getResources().getQuantityString(R.plurals.media_selected, numSelected, numSelected));
        mUseMediaObjectFromPreview = false;
    }

    public void closeContextualBar() {
        if(mActionMode != null) {
            mActionMode.finish();
        }
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        addMediaObjectToPostObject();
        // Cleared so that the next startActionMode opens a new mode.
        mActionMode = null;
        finishWithSlideFromTop();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        MitoAnimationHelper.slideOutFromTop(this);

    }

    protected abstract void addMediaObjectToPostObject();

}
