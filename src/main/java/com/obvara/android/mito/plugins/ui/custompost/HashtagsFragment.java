/*
 * Shows hashtag suggestions and inserts the one the user picks into the post text. showItems loads
 * hashtags matching its argument and then either lists them, closes the panel when none are found,
 * or shows progress while an update is needed. onSelectItem splices the chosen hashtag into the
 * text at the saved cursor position and closes the panel through the host callbacks.
 */
package com.obvara.android.mito.plugins.ui.custompost;

import android.view.View;

import com.obvara.android.mito.MitoEngine;
import com.obvara.android.mito.plugins.MitoPlugin;
import com.obvara.android.mito.widgets.ShowableItem;
import com.obvara.mito.R;

import java.util.List;

public class HashtagsFragment extends HashtagsMentionsFragment {

    @Override
    protected void showItems(String arg) {
        // Skipped while a load is in progress, that is, while the progress bar is visible.
        if (progressBarHashTags.getVisibility() != View.VISIBLE) {
            boolean updatedHashTags = false;
            MitoEngine mitoEngine = MitoEngine.getInstance(getActivity());
            MitoPlugin twitter = mitoEngine.getPluginByKind("twitter");
            // Twitter's login state chooses the data source, and only a logged-in session asks
            // whether the hashtags need updating.
            boolean noLogin = !twitter.isLoggedIn();
            List<ShowableItem> obvaraItems = (List<ShowableItem>) datasource.getAllHashtags(arg, noLogin);
            if (!noLogin) {
                updatedHashTags = datasource.needUpdatedHashTags();
            }

            if (!updatedHashTags) {
                if (obvaraItems.size() > 0) {
                    itemsAdapter.enableImages(false);
                    itemsAdapter.setItems(obvaraItems);
                } else {
                    // Empty results close the panel and deselect its button only when no progress
                    // indicator is showing.
                    if (progressBarHashTags.getVisibility() == View.GONE) {
                        mCallbackListener.dismissHashtagFragment();
                        mCallbackListener.setSelectedHashtagButton(false);
                        resetViewState();
                    }
                }
            } else {
                // The list is cleared and progress shown until a later call such as
                // showItemsFromDefault reloads the items.
                progressBarHashTags.setVisibility(View.VISIBLE);
                itemsAdapter.clearResults();
            }
        }
    }

    @Override
    protected void onSelectItem(String text) {
        StringBuilder stringForTextSelectedBuilder = new StringBuilder();
        // Example: initialText "Hi there", cursor 2 and text "#tag" give "Hi" + "#tag" + " there"
        // = "Hi#tag there", with the cursor at 6. Cursor 0 adds no prefix, and a cursor at the end
        // adds no suffix.
        String currentText = initialText;
        if (initialCursorPos > 0) {
            stringForTextSelectedBuilder.append(currentText.substring(0, initialCursorPos));
        }

        stringForTextSelectedBuilder.append(text);

        int selectionPosAux = stringForTextSelectedBuilder.length();

        if (initialCursorPos != currentText.length()) {
            stringForTextSelectedBuilder.append(currentText.subSequence(initialCursorPos,
                    currentText.length()));
        }
        // The panel is closed and its button deselected before the new text is set, and the cursor
        // is placed right after the inserted hashtag.
        resetViewState();
        mCallbackListener.dismissHashtagFragment();
        mCallbackListener.setSelectedHashtagButton(false);
        postEditText.setText(stringForTextSelectedBuilder.toString());
        postEditText.setSelection(selectionPosAux);
    }


    @Override
    public void showItemsFromDefault() {
        showItems("");
    }

    @Override
    public int getButtonID() {
        return R.id.buttonShowHashTags;
    }
}
