/*
 * Supplies hashtag suggestions to the shared suggestion panel and writes the chosen one into the
 * post text. showItems decides whether the stored hashtags can be shown directly or whether the
 * social account must be asked for new ones; in that case it only starts the refresh spinner here.
 * loadItems then reads the stored hashtags for a filter and fills the adapter, and onSelectItem
 * splices a pick into the editor.
 */
package com.obvara.android.obvara.plugins.ui.custompost;

import android.os.Bundle;
import android.text.TextUtils;

import com.obvara.android.obvara.R;
import com.obvara.android.obvara.UserProfileManager;
import com.obvara.android.obvara.dao.HashtagsDAO;
import com.obvara.android.obvara.widgets.ShowableItem;

import java.util.List;

public class HashtagsFragment extends HashtagsMentionsFragment {
    private HashtagsDAO hashtagsDAO;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hashtagsDAO = new HashtagsDAO(getActivity());
    }

    @Override
    protected void onRefreshItems() {
        hashtagsDAO.restartLastDate();
        showItems("");
    }

    @Override
    public void showItems(String filter) {
        // With no account of that kind in the current profile, stored hashtags are always used.
        // With one, they are used only while the DAO reports that no update is needed.
        boolean loadFromBD = UserProfileManager.getInstance(getActivity()).getCurrentProfile().hasAccountsWithKind("twitter") ?
                !hashtagsDAO.needUpdate() : true;

        if (loadFromBD) {
            loadItems(filter);
        } else {
            mSocialAccount.requestHashTags();
            // The spinner is switched on through post, so it runs later on the UI thread rather
            // than here; loadItems switches it off once items are read.
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(true);
                }
            });
        }
    }

    @Override
    public void loadItems(String filter) {
        boolean noTwitter = !UserProfileManager.getInstance(getActivity()).getCurrentProfile().hasAccountsWithKind("twitter");
        List items = hashtagsDAO.getAllHashtags(filter, noTwitter);
        refreshLayout.setRefreshing(false);

        // An empty result with an empty filter leaves the cleared list as it is. An empty result
        // for a typed filter closes the panel.
        if (items.size() > 0) {
            itemsAdapter.enableImages(false);
            itemsAdapter.setItems(items);
        } else if (!TextUtils.isEmpty(filter)) {
            dismiss();
        }
    }

    @Override
    protected void dismiss() {
        resetViewState();
        mCallbackListener.dismissHashtagFragment();
    }

    @Override
    protected void onSelectItem(ShowableItem item) {
        // Rebuilds the text from the snapshot taken when the query started, so the inserted '#'
        // and any filter typed since are replaced by the item's name. For example, initial text
        // "hi there" with cursor 3 and name N gives "hi Nthere", with the cursor right after N.
        StringBuilder stringBuilder = new StringBuilder();
        String text = initialText;

        if (initialCursorPos > 0) {
            stringBuilder.append(text.substring(0, initialCursorPos));
        }

        stringBuilder.append(item.getShowableName());

        int finalPosition = stringBuilder.length();

        if (initialCursorPos != text.length()) {
            stringBuilder.append(text.substring(initialCursorPos,
                    text.length()));
        }

        // resetViewState detaches the text watcher first, so the setText below does not start a
        // new query.
        resetViewState();
        dismiss();
        postEditText.setText(stringBuilder.toString());
        postEditText.setSelection(finalPosition);
    }

    @Override
    public int getButtonID() {
        return R.id.buttonShowHashTags;
    }
}
