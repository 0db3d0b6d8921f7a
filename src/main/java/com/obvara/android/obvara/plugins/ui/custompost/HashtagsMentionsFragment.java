/*
 * Base for the two suggestion panels that help type a hashtag or mention into the parent
 * fragment's post editor. A button handler enters a mode through onStartQuery, which snapshots the
 * editor text and cursor, inserts '#' or '@' at the cursor and attaches a text watcher. Each later
 * edit runs query, which turns the text typed after that position into a filter for showItems or
 * ends the session. Subclasses decide where items come from, how a pick is written back and how
 * the panel closes. resetViewState returns to NONE_MODE and detaches the watcher, and it must run
 * before another mode can start.
 */
package com.obvara.android.obvara.plugins.ui.custompost;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.obvara.android.obvara.R;
import com.obvara.android.obvara.dao.GroupsDAO;
import com.obvara.android.obvara.model.socialaccounts.SocialAccount;
import com.obvara.android.obvara.model.socialaccounts.SocialAccountIdentifier;
import com.obvara.android.obvara.util.ViewUtils;
import com.obvara.android.obvara.widgets.ItemWithImageAdapter;
import com.obvara.android.obvara.widgets.PostEditInterface;
import com.obvara.android.obvara.widgets.ShowableItem;

public abstract class HashtagsMentionsFragment extends MitoChildFragment {
    public static final String HASHTAG_TYPE = "hashtag";
    public static final String MENTIONS_TYPE = "mention";
    /**
     * onStartQuery acts only while this is NONE_MODE, and query does nothing while it is.
     */
    private Modes mode = Modes.NONE_MODE;

    protected EditText postEditText;
    protected GroupsDAO groupsDAO;
    /**
     * Editor text captured before the '#' or '@' was inserted; onSelectItem rebuilds the final
     * text from it.
     */
    protected String initialText;
    protected HashtagMentionInterface mCallbackListener;
    /**
     * Cursor position at session start, where the symbol was inserted; query measures the filter
     * from here.
     */
    protected int initialCursorPos;
    protected ListView listView;
    protected ItemWithImageAdapter itemsAdapter;
    protected View emptyView;
    protected SwipeRefreshLayout refreshLayout;
    protected String mKind;
    protected SocialAccount mSocialAccount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        groupsDAO = new GroupsDAO(getActivity());
        Bundle args = getArguments();

        if (args != null) {
            mKind = args.getString("kind");
            // Without arguments or without an identifier, mSocialAccount stays null. listener is
            // the activity saved in onAttach, which runs before onCreate.
            SocialAccountIdentifier sa = (SocialAccountIdentifier) args.getParcelable("account_identifier");

            if (sa != null) {
                mSocialAccount = SocialAccountIdentifier.getProfileSocialAccount(listener, sa);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hashtags_mentions_fragment, container, false);

        listView = (ListView) view.findViewById(R.id.items);
        listView.setOnItemClickListener(onItemClickListener);
        itemsAdapter = new ItemWithImageAdapter(getActivity(), listView);
        listView.setAdapter(itemsAdapter);
        emptyView = view.findViewById(R.id.empty);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refreshLayout);
        refreshLayout.setColorSchemeColors(Color.BLUE, Color.WHITE, Color.BLUE, Color.WHITE);
        refreshLayout.setOnRefreshListener(onRefreshListener);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The parent fragment must implement both HashtagMentionInterface and PostEditInterface,
        // or these casts throw ClassCastException.
        mCallbackListener = (HashtagMentionInterface) getParentFragment();
        postEditText = ((PostEditInterface) getParentFragment()).getEditText();
    }

    public void onStartQuery(Modes newMode) {
        // A session already in progress is kept; the button handlers reset first so that a new
        // mode can start.
        if (mode != Modes.NONE_MODE) {
            return;
        }

        itemsAdapter.clearResults();
        mode = newMode;
        int currentCursorPos = postEditText.getSelectionStart();
        listView.smoothScrollToPosition(0);
        initialCursorPos = currentCursorPos;
        initialText = postEditText.getText().toString();
        StringBuilder stringBuilder = new StringBuilder();
        String text = initialText;

        if (currentCursorPos > 0) {
            stringBuilder.append(text.substring(0, currentCursorPos));
        }

        if (mode == Modes.HASHTAG_MODE) {
            stringBuilder.append("#");
        } else if (mode == Modes.MENTION_MODE) {
            stringBuilder.append("@");
        }

        postEditText.requestFocus();
        ViewUtils.showKeyboard(getActivity(), postEditText);

        // Appends the text that followed the cursor. For example, "ab|cd" in hashtag mode becomes
        // "ab#cd" with the cursor set to 3, just after '#'.
        if (currentCursorPos != text.length()) {
            stringBuilder.append(text.substring(currentCursorPos, text.length()));
        }

        postEditText.setText(stringBuilder.toString());
        postEditText.setSelection(currentCursorPos + 1);
        // Removing before adding keeps this watcher registered once. Adding it only after setText
        // keeps the inserted symbol from triggering query.
        postEditText.removeTextChangedListener(textWatcher);
        postEditText.addTextChangedListener(textWatcher);
        showItems("");
    }

    public void query(String filter) {
        itemsAdapter.clearResults();
        int currentCursorPos = postEditText.getSelectionStart();

        if (mode == Modes.NONE_MODE) {
            return;
        }

        // The first test already requires the cursor to be past the start position. The session
        // therefore continues only while the text from that position to the cursor holds no space,
        // newline or comma. Deleting back to the start, or typing one of those separators, ends
        // it.
        if ((currentCursorPos > initialCursorPos) && (currentCursorPos <= initialCursorPos || (
                !filter.substring(initialCursorPos, currentCursorPos).contains(" ") &&
                        !filter.substring(initialCursorPos, currentCursorPos).contains("\n") &&
                        !filter.substring(initialCursorPos, currentCursorPos).contains(",")))) {
            // Mention filters skip the leading '@' while hashtag filters keep the '#'. With a
            // start of 3 and the cursor at 6, "hi @ab" filters on "ab", and "hi #ab" filters on
            // "#ab".
            int mInitialCursorPos = mode == Modes.MENTION_MODE ? initialCursorPos + 1 : initialCursorPos;
            showItems(filter.substring(mInitialCursorPos, currentCursorPos));
        } else {
            dismiss();
            resetViewState();
        }
    }

    public Modes getMode() {
        return mode;
    }

    /**
     * Resetting first lets the button switch away from any active mode, since onStartQuery ignores
     * calls outside NONE_MODE.
     */
    public void onClickMentionsButton() {
        if (mode != Modes.NONE_MODE) {
            resetViewState();
        }

        onStartQuery(Modes.MENTION_MODE);
    }

    public void onClickHashTagButton() {
        if (mode != Modes.NONE_MODE) {
            resetViewState();
        }

        onStartQuery(Modes.HASHTAG_MODE);
    }

    /**
     * Clears the session snapshot and detaches the watcher without touching the editor text.
     */
    public void resetViewState() {
        mode = Modes.NONE_MODE;
        initialCursorPos = 0;
        initialText = null;
        itemsAdapter.clearResults();
        postEditText.removeTextChangedListener(textWatcher);
    }

    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            onRefreshItems();
        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ShowableItem item = (ShowableItem) itemsAdapter.getItem(position);
            onSelectItem(item);
        }
    };

    /**
     * During a session, passes the whole editor text to query after each edit; query cuts the
     * filter out of it by cursor positions.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (mode != Modes.NONE_MODE) {
                String text = s.toString();
                query(text);
            }
        }
    };

    @Override
    public void onCloseFragment() {
        super.onCloseFragment();
        resetViewState();
    }

    /**
     * Subclass hooks. showItems chooses between stored items and a remote request, loadItems reads
     * and shows stored items for a filter, onRefreshItems handles a swipe refresh, onSelectItem
     * writes a pick into the editor, and dismiss asks the parent to close the panel.
     */
    protected abstract void onRefreshItems();

    public abstract void loadItems(String filter);

    protected abstract void dismiss();

    protected abstract void onSelectItem(ShowableItem item);

    public abstract void showItems(String filter);

    public static enum Modes {
        NONE_MODE, MENTION_MODE, HASHTAG_MODE
    }
}
