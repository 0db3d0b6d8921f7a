/*
 * Supplies mention suggestions from the local database to the shared autocompletion flow.
 * showItems queries stored mentions, limited to local ones when the Twitter plugin is not logged
 * in, and shows a progress bar instead when the database reports that friends need updating.
 * onSelectItem splices the chosen name into the post text.
 */
package com.obvara.android.mito.plugins.ui.custompost;

import android.view.View;
import android.widget.Toast;

import com.obvara.android.mito.MitoEngine;
import com.obvara.android.mito.plugins.MitoPlugin;
import com.obvara.android.mito.widgets.ShowableItem;
import com.obvara.mito.R;

import java.util.List;

public class MentionsFragment extends HashtagsMentionsFragment {

    @Override
    public int getButtonID() {
        return R.id.buttonShowMentions;
    }

    @Override
    public void showItemsFromDefault() {
        // An empty filter is used to list mentions when the query first starts.
        showItems("");
    }

    @Override
    protected void onSelectItem(String selectedText) {

        StringBuilder stringBuilder = new StringBuilder();
        String postText = initialText;
        // The text is built from the snapshot taken before the '@' was inserted, so the '@' and
        // everything typed since are replaced by the selected name; a snapshot "hi " at position 3
        // with name "bob" gives "hi bob" and a cursor at 6.
        stringBuilder.append(postText.substring(0, initialCursorPos));
        stringBuilder.append(selectedText);
        int finalCursorPos = stringBuilder.length();
        if (initialCursorPos != postText.length()) {
            stringBuilder.append(postText.substring(initialCursorPos, postText.length()));
        }

        // Resetting detaches the text watcher before setText, so the rewrite does not start
        // another query; postText was read beforehand because the reset clears initialText.
        resetViewState();
        mCallbackListener.dismissMentionFragment();
        mCallbackListener.setSelectedMentionButton(false);
        postEditText.setText(stringBuilder.toString());
        postEditText.setSelection(finalCursorPos);
    }

    @Override
    protected void showItems(String filterText) {
        // While the progress bar is visible, lookups are skipped until it is hidden again.
        if (progressBarHashTags.getVisibility() != View.VISIBLE) {
            List<ShowableItem> friendArray = null;
            boolean needupdateFriends = false;
            MitoPlugin plugin = MitoEngine.getInstance(getActivity()).getPluginByKind("twitter");
            boolean onlyLocal = false;
            if (!plugin.isLoggedIn()) {
                // show local twitter friends
                onlyLocal = true;
            }
            friendArray = (List<ShowableItem>) datasource.getAllMentions(filterText, 0, 20, onlyLocal, null);
            // if the user is connected, check whether the friends need to be updated
            if (!onlyLocal) {
                needupdateFriends = datasource.needUpdatedFriends();
            }
            // The empty-result dismissal fires only when the bar is GONE, not when it is
            // INVISIBLE.
            if (!needupdateFriends) {
                if (friendArray.size() > 0) {
                    itemsAdapter.enableImages(true);
                    itemsAdapter.setItems(friendArray);
                } else if (progressBarHashTags.getVisibility() == View.GONE) {
                    resetViewState();
                    mCallbackListener.dismissMentionFragment();
                    mCallbackListener.setSelectedMentionButton(false);
                    Toast.makeText(listener, R.string.no_contacts, Toast.LENGTH_LONG).show();
                }
            }
            // When an update is needed, the results are discarded and the bar is shown, which also
            // blocks further lookups.
            if (needupdateFriends) {
                progressBarHashTags.setVisibility(View.VISIBLE);
                itemsAdapter.clearResults();
            }

        }
    }
}
