/*
 * Shows matching contacts while the user types a mention into a host's EditText, and puts the
 * picked name into the text. The host calls onStartQuery once, which saves the cursor position and
 * text as the mention's start. It then calls query again as the text changes, and query searches
 * the stored googleplus mentions for the text typed since that start. A click splices the picked
 * display name into the saved text and reports it through the FriendsListener. The same listener
 * gets onDismiss when the mention ends.
 */
package com.obvara.android.mito.plugins.impl.googleplus.ui;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.obvara.android.mito.database.MySqlDataSource;
import com.obvara.android.mito.plugins.ui.custompost.MitoChildFragment;
import com.obvara.android.mito.widgets.ShowableItem;
import com.obvara.mito.R;

import java.util.List;

public class GooglePlusFriendsFragment extends MitoChildFragment {

  private FriendsListener mDismissListener;
  private EditText mEditText;
  /**
   * Text as it was when the query started; the click handler rebuilds the field from this, not
   * from the current text.
   */
  private String mInitialText;
  private ItemWithImageAdapter itemsAdapter;
  private MySqlDataSource datasource;
  /**
   * Index where the mention began; the search particle is the text from here to the current
   * cursor.
   */
  private int initialCursorPos;

  /**
   * Row limit for one search, passed as the count with offset 0 to getAllMentionsWithProvider.
   */
  public static final int MAX_FRIENDS_RETRIEVED = 1000;
  private ListView listView;
  private View progressBarFriends;

  public static GooglePlusFriendsFragment newInstance() {
    return new GooglePlusFriendsFragment();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The data source is opened once here and query relies on it; a failed open is only logged and
    // reported to Crashlytics.
    datasource = MySqlDataSource.getInstance(getActivity().getApplicationContext());
    IntentFilter iFilter = new IntentFilter();
    iFilter.addAction("updateFriendsOnUI");

    try {
      datasource.open();
    } catch (Exception ex) {
      Log.e("OBVARA ANDROID ", "Caught Exception", ex);
      Crashlytics.logException(ex);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_search_friends, container, false);
    progressBarFriends = rootView.findViewById(R.id.progress_bar_friends);

    listView = (ListView) rootView.findViewById(R.id.friendsSuggestions);
    itemsAdapter = new ItemWithImageAdapter(getActivity());
    itemsAdapter.enableImages(true);
    listView.setAdapter(itemsAdapter);
    listView.setOnItemClickListener(itemClickListener);
    return rootView;
  }

  /**
   * Must run after onCreateView, since it uses listView and itemsAdapter, and before query, which
   * reads the editor and listener stored here.
   */
  public void onStartQuery(EditText editText, FriendsListener listener) {
    int cursorPosition = editText.getSelectionStart();
    listView.smoothScrollToPosition(0);

    this.initialCursorPos = cursorPosition;
    this.mInitialText = editText.getText().toString();
    this.mEditText = editText;
    this.mDismissListener = listener;
    itemsAdapter.clearResults();

    query();
  }

  public void dismissProgress() {
    progressBarFriends.setVisibility(View.GONE);
  }

  public void query() {
    itemsAdapter.clearResults();
    int cursorPosition = mEditText.getSelectionStart();
    String text = mEditText.getText().toString();
    // Dismiss once the cursor leaves the mention being typed or a space ends it
    if (cursorPosition < initialCursorPos || cursorPosition > initialCursorPos
        && text.substring(initialCursorPos, cursorPosition).contains(" ")) {
      // For example, with start 5, cursor 9 and a space in text[5,9) this dismisses; cursor 4 also
      // dismisses because it moved left of the start.
      mDismissListener.onDismiss();
    } else {
      // When the cursor still sits at the start, the particle is empty and the search runs with
      // it.
      String searchParticle = text.substring(initialCursorPos, cursorPosition);

      boolean needupdateFriends = datasource.needUpdatedFriends();

      List<ShowableItem> contacts = (List<ShowableItem>) datasource.getAllMentionsWithProvider(searchParticle, 0,
          MAX_FRIENDS_RETRIEVED, "googleplus");
      // An empty result only dismisses once the progress bar is already gone, so no match is
      // reported while a load is still showing.
      if (!needupdateFriends) {
        if (contacts.size() > 0) {
          progressBarFriends.setVisibility(View.GONE);
          itemsAdapter.setItems(contacts);
        } else if (progressBarFriends.getVisibility() == View.GONE) {
          mDismissListener.onDismiss();
          Toast.makeText(listener, R.string.no_contacts, Toast.LENGTH_LONG).show();
        }
      }
      // While friends still need updating, results are cleared and the progress bar stays up;
      // dismissProgress hides it later.
      if (needupdateFriends) {
        progressBarFriends.setVisibility(View.VISIBLE);
        itemsAdapter.clearResults();
      }
    }
  }

  private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
      int finalCursorPosition;

      StringBuilder builder = new StringBuilder();
      String startText = mInitialText;

      // The field is rebuilt from the saved start text: the prefix up to the mention start, then
      // the display name, then the original suffix, so the typed particle is dropped. For example,
      // start text "Hey " with start 4 and name "Ann" gives "Hey Ann" and cursor 7.
      builder.append(startText.substring(0, initialCursorPos));
      ShowableItem clickedItem = (ShowableItem) itemsAdapter.getItem(pos);

      builder.append(clickedItem.getDisplayName());

      // The cursor lands right after the inserted name, before any suffix.
      finalCursorPosition = builder.length();

      if (initialCursorPos != startText.length()) {
        builder.append(startText.substring(initialCursorPos, startText.length()));
      }

      mEditText.setText(builder.toString());
      mEditText.setSelection(finalCursorPosition);
      // The listener first gets the mention's name and ID, then is told to close the picker.
      mDismissListener.addItem(clickedItem.getDisplayName(), clickedItem.getID());
      mDismissListener.onDismiss();
    }
  };

  @Override
  public int getButtonID() {
    // The host's onShow checks this ID and keeps focus and the keyboard on the post field for this
    // child.
    return R.id.buttonFriends;
  }
}
