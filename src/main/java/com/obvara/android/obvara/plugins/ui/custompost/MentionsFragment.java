/*
 * Supplies mention suggestions from the friends stored for the fragment's social account, and
 * writes the chosen one into the post text. showItems either reads stored friends through
 * loadItems, or asks the account to request friends and starts the refresh spinner. loadItems
 * filters by the account key and switches between the list and the empty view. A pick replaces the
 * '@' and the typed filter with the item's name, and is also reported to the parent through
 * onItemSelected.
 */
package com.obvara.android.obvara.plugins.ui.custompost;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.obvara.android.obvara.R;
import com.obvara.android.obvara.dao.MentionsDAO;
import com.obvara.android.obvara.widgets.ShowableItem;

import java.util.List;

public class MentionsFragment extends HashtagsMentionsFragment {
    private MentionsDAO mentionsDAO;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mentionsDAO = new MentionsDAO(getActivity());
    }

    @Override
    protected void onSelectItem(ShowableItem item) {
        StringBuilder stringBuilder = new StringBuilder();
        String text = initialText;
        // No guard is needed here, since substring(0, 0) is empty. Initial text "hey" with cursor
        // 3 and a one-letter name N gives "heyN" with the cursor at 4.
        stringBuilder.append(text.substring(0, initialCursorPos));
        stringBuilder.append(item.getShowableName());
        int finalPosition = stringBuilder.length();

        if (initialCursorPos != text.length()) {
            stringBuilder.append(text.substring(initialCursorPos,
                    text.length()));
        }

        // resetViewState detaches the text watcher, so the setText below does not start a new
        // query. The callback runs once the editor holds the final text.
        resetViewState();
        dismiss();
        postEditText.setText(stringBuilder.toString());
        postEditText.setSelection(finalPosition);
        mCallbackListener.onItemSelected(item);
    }

    @Override
    protected void onRefreshItems() {
        mSocialAccount.restartFriendsUpdateDate();
        showItems("");
    }

    @Override
    public void showItems(String filter) {
        // Every path here dereferences mSocialAccount, so this fragment needs the
        // account_identifier argument.
        boolean loadFromBD = !mSocialAccount.needLoadFriends();

        if (loadFromBD) {
            loadItems(filter);
        } else {
            mSocialAccount.requestFriends();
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
        String key = mSocialAccount.key();
        listView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        List items = mentionsDAO.filterAllMentionsForKey(key, filter);
        refreshLayout.setRefreshing(false);

        // An empty or null result shows the empty view. With a typed filter the panel also closes;
        // with an empty filter it stays open on the empty view.
        if (items != null && items.size() > 0) {
            itemsAdapter.enableImages(true);
            itemsAdapter.setItems(items);
        } else {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(filter)) {
                dismiss();
            }
        }
    }

    @Override
    protected void dismiss() {
        resetViewState();
        mCallbackListener.dismissMentionFragment();
    }

    @Override
    public int getButtonID() {
        return R.id.buttonShowMentions;
    }
}
