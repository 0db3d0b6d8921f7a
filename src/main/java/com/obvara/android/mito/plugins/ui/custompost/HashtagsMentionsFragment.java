/*
 * Drives hashtag and mention autocompletion for the post text box owned by the parent fragment. A
 * button click calls onStartQuery, which inserts '#' or '@' at the cursor, records the text and
 * cursor position, and attaches a text watcher. Each later edit runs query, which takes the text
 * typed after that position and passes it to the subclass's showItems. Typing a space, newline or
 * comma, or moving the cursor back onto the start point, dismisses the list through the parent's
 * callbacks and resets the state. Tapping a row passes its name to the subclass's onSelectItem,
 * and the parent fragment must implement both HashtagMentionInterface and PostEditInterface.
 */
package com.obvara.android.mito.plugins.ui.custompost;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.crashlytics.android.Crashlytics;
import com.obvara.android.mito.database.MySqlDataSource;
import com.obvara.android.mito.plugins.impl.googleplus.ui.ItemWithImageAdapter;
import com.obvara.android.mito.util.ViewUtils;
import com.obvara.android.mito.widgets.PostEditInterface;
import com.obvara.android.mito.widgets.ShowableItem;
import com.obvara.mito.R;

public abstract class HashtagsMentionsFragment extends MitoChildFragment {
    public static final String HASHTAG_TYPE = "hashtag";
    public static final String MENTIONS_TYPE = "mention";
    /**
     * Current query state; NONE_MODE means no symbol is being completed and the text watcher is
     * detached.
     */
    private Modes mode = Modes.NONE_MODE;
    protected ItemWithImageAdapter itemsAdapter;
    private ListView listView;
    protected EditText postEditText;
    protected ProgressBar progressBarHashTags;
    protected HashtagMentionInterface mCallbackListener;
    /**
     * Cursor position where the '#' or '@' was inserted; together with initialText (the text
     * before that insertion) it is cleared by resetViewState.
     */
    protected int initialCursorPos;
    protected String initialText;
    protected MySqlDataSource datasource;

    public enum Modes {
        NONE_MODE, MENTION_MODE, HASHTAG_MODE
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        datasource = MySqlDataSource.getInstance(getActivity().getApplicationContext());
        try {
            // A failure to open is only logged and reported, and the fragment carries on with the
            // same datasource instance.
            datasource.open();
        } catch (Exception e) {
            Log.e("OBVARA ANDROID ", "Caught Exception", e);
            Crashlytics.logException(e);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.hashtags_mentions_fragment, container, false);
        progressBarHashTags = (ProgressBar) v.findViewById(R.id.progress_bar_hashtag);
        listView = (ListView) v.findViewById(R.id.items);
        itemsAdapter = new ItemWithImageAdapter(getActivity());
        listView.setOnItemClickListener(onItemClickListener);
        listView.setAdapter(itemsAdapter);
        return v;
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
            ShowableItem showableItem = (ShowableItem) itemsAdapter.getItem(pos);
            onSelectItem(((ShowableItem) showableItem).getShowableName());
        }

    };

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both casts throw ClassCastException if the parent fragment lacks either interface; this
        // runs after onCreateView, so the list already exists but the edit text only becomes
        // available here.
        mCallbackListener = (HashtagMentionInterface) getParentFragment();
        postEditText = ((PostEditInterface) getParentFragment()).getEditText();
    }

    public void onStartQuery(Modes startMode) {
        // A second start while a query is active is ignored; the button handlers reset the state
        // first so that switching modes still inserts a new symbol.
        if (mode == Modes.NONE_MODE) {
            itemsAdapter.clearResults();
            mode = startMode;
            int cursorPos = postEditText.getSelectionStart();
            listView.smoothScrollToPosition(0);

            initialCursorPos = cursorPos;
            initialText = postEditText.getText().toString();

            postEditText.requestFocus();
            ViewUtils.showKeyboard(getActivity(), postEditText);
            StringBuilder stringBuilder = new StringBuilder();
            String postText = initialText;
            // The text is rebuilt with the symbol spliced in at the cursor; for example "hi " with
            // the cursor at 3 in hashtag mode becomes "hi #" with the cursor moved to 4.
            if (cursorPos > 0) {
                stringBuilder.append(postText.substring(0, cursorPos));
            }
            if (mode == Modes.HASHTAG_MODE) {
                stringBuilder.append("#");
            } else if (mode == Modes.MENTION_MODE) {
                stringBuilder.append("@");
            }
            showItemsFromDefault();
            if (cursorPos != postText.length()) {
                stringBuilder.append(postText.substring(cursorPos, postText.length()));
            }
            postEditText.setText(stringBuilder.toString());
            postEditText.setSelection(cursorPos + 1);
            // The watcher is attached only after setText, so inserting the symbol does not itself
            // trigger a query, and removing it first keeps it from being registered twice.
            postEditText.removeTextChangedListener(textWatcher);
            postEditText.addTextChangedListener(textWatcher);
        }
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Edits made while no query is active are ignored.
            if (mode != Modes.NONE_MODE) {
                String text = editable.toString();
                query(text);
            }
        }
    };

    public void query(String text) {
        itemsAdapter.clearResults();
        int cursorPos = postEditText.getSelectionStart();

        if (mode != Modes.NONE_MODE) {
            // The symbol insertion leaves the cursor one past initialCursorPos, so deleting the
            // symbol brings it back to initialCursorPos and ends the query; a separator anywhere
            // in the typed span also ends it.
            if (cursorPos <= initialCursorPos || (cursorPos > initialCursorPos && (text.substring(initialCursorPos, cursorPos).contains(" ") || text.substring(initialCursorPos, cursorPos).contains("\n")
                    || text.substring(initialCursorPos, cursorPos).contains(",")))) {
                if (mode == Modes.HASHTAG_MODE) {
                    mCallbackListener.dismissHashtagFragment();
                    mCallbackListener.setSelectedHashtagButton(false);
                } else {
                    mCallbackListener.dismissMentionFragment();
                    mCallbackListener.setSelectedMentionButton(false);
                }
                resetViewState();
                return;
            }
            int initialPos = initialCursorPos;
            // Hashtag searches keep the leading '#' while mention searches skip the '@'; with
            // initialCursorPos 3, "hi #ab" searches "#ab" but "hi @ab" searches "ab".
            if (mode == Modes.MENTION_MODE) {
                initialPos = initialPos + 1;
            }
            String searchText = text.substring(initialPos, cursorPos);
            showItems(searchText);
        }
    }

    protected abstract void showItems(String searchText);

    protected abstract void onSelectItem(String selectedText);

    public Modes getMode() {
        return mode;
    }

    abstract public void showItemsFromDefault();

    /**
     * Hides the loading bar; while it is visible, MentionsFragment skips its lookups.
     */
    public void dismissProgress() {
        progressBarHashTags.setVisibility(View.GONE);
    }

    public void onClickMentionsButton() {
        // An active query is ended first so that onStartQuery, which ignores calls outside
        // NONE_MODE, starts a fresh mention query even when switching from hashtag mode.
        if (mode != Modes.NONE_MODE) {
            resetViewState();
        }
        mCallbackListener.setSelectedHashtagButton(false);
        mCallbackListener.setSelectedMentionButton(true);
        this.onStartQuery(Modes.MENTION_MODE);
    }

    public void onClickHashTagButton() {
        if (mode != Modes.NONE_MODE) {
            resetViewState();
        }
        mCallbackListener.setSelectedMentionButton(false);
        mCallbackListener.setSelectedHashtagButton(true);

        this.onStartQuery(Modes.HASHTAG_MODE);
    }

    /**
     * Detaching the watcher stops later typing from running queries; callers that rewrite the text
     * call this first so their setText does not re-enter query.
     */
    public void resetViewState() {
        mode = Modes.NONE_MODE;
        initialCursorPos = 0;
        initialText = null;

        itemsAdapter.clearResults();
        postEditText.removeTextChangedListener(textWatcher);
    }
}
