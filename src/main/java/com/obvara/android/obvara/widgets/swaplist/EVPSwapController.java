/*
 * Runs a contextual action mode for reordering the channels list by dragging. Starting the mode
 * puts the header, the list and the adapter into edit mode. While a drag is under way, the outer
 * scroll view is locked until the list reports the move has stopped. Tapping the done item sets
 * accepted before finishing, so the teardown writes the settings order into the plugin order; the
 * done handler then sends redraw broadcasts and has the activity push the order. Any other exit
 * rebuilds the adapter's order from the plugin order. accepted is cleared at teardown, so every
 * session starts unaccepted.
 */
package com.obvara.android.obvara.widgets.swaplist;

import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.obvara.android.obvara.R;
import com.obvara.android.obvara.helpers.BroadcastSender;
import com.obvara.android.obvara.ui.settings.OrganizationSettingsActivity;
import com.obvara.android.obvara.ui.settings.SettingsAccountsAdapter;
import com.obvara.android.obvara.widgets.android.LockableScrollVIew;
import com.obvara.android.obvara.widgets.android.SwappableListView;

public class EVPSwapController implements ActionMode.Callback {

    private final OrganizationSettingsActivity context;
    private final SwappableListView listView;
    private final SettingsAccountsAdapter channelsAdapter;
    private final LockableScrollVIew lockableScrollVIew;
    /**
     * Whether the current session ended through the done item; read in onDestroyActionMode and
     * reset there.
     */
    private boolean accepted = false;
    private ActionMode actionMode;

    private View headerView;

    /**
     * Hides the header while editing and switches the list and adapter together, so the three stay
     * in the same mode.
     */
    public void setEditMode(boolean enabled) {
        if (headerView != null)
            headerView.setVisibility(enabled ? View.GONE : View.VISIBLE);
        listView.setEditMode(enabled);
        channelsAdapter.setEditMode(enabled);
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    public EVPSwapController(OrganizationSettingsActivity context, SwappableListView listView,
                             SettingsAccountsAdapter channelsAdapter, LockableScrollVIew lockableScrollVIew) {
        this.context = context;
        this.listView = listView;
        this.channelsAdapter = channelsAdapter;
        this.lockableScrollVIew = lockableScrollVIew;
        // Disabling the enclosing scroll view at move start stops a vertical drag from scrolling
        // the page instead of moving the row; onMoveStop turns scrolling back on.
        this.listView.setOnMoveListener(
                new SwappableListView.OnMoveListener() {

                    @Override
                    public void onMoveStart() {
                        EVPSwapController.this.lockableScrollVIew.setScrollingEnabled(false);
                    }

                    @Override
                    public void onMoveStop() {
                        onStopSwapping(EVPSwapController.this.listView, accepted);
                    }
                });
    }

    /**
     * Re-enables outer scrolling and tells the list the touch sequence is over; this runs both
     * after each drag and at the end of the action mode.
     */
    private void onStopSwapping(SwappableListView view, boolean accepted) {
        lockableScrollVIew.setScrollingEnabled(true);
        view.touchEventsEnded();
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        setEditMode(true);
        actionMode = mode;
        // Inflate a menu resource providing context menu items
        MenuInflater inflater = mode.getMenuInflater();
        mode.setTitle(context.getString(R.string.sort_channels));
        inflater.inflate(R.menu.move_settings_item_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returns false because the menu never changes after it is created.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.done:
                // Set before finish so the teardown callback, which reads this flag, takes the
                // accepted branch instead of reverting the order.
                accepted = true;
                mode.finish();
                channelsAdapter.updatePluginsOrderFromSettings();
                BroadcastSender.redrawHeaderBar(context);
                BroadcastSender.redrawFragments(context);
                context.pushChannelsOrder();
                return true;
        }
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        actionMode = null;
        setEditMode(false);
        // A cancelled session rebuilds the settings order from the plugin order, re-sorts the
        // adapter and redraws it, which discards any drags made during the mode.
        if (!accepted) {
            channelsAdapter.updateSettingsFromPluginsOrder();
            channelsAdapter.reOrder();
            // need to notify data
            channelsAdapter.notifyDataSetChanged();
        } else {
            channelsAdapter.updatePluginsOrderFromSettings();
        }
        onStopSwapping(listView, accepted);
        // Reset so the next action mode starts as not accepted.
        accepted = false;
    }


}
