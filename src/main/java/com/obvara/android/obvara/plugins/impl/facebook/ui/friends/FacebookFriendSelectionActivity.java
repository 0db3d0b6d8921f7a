/*
 * Lets the user pick up to fifty friends of one social account from a list fetched over HTTP, and
 * hands the picks back to the calling activity when the screen is left. onCreate restores any
 * earlier picks from saved state or the launching intent, wires the two lists and then calls
 * fetchResults. fetchResults restarts a loader; onLoadFinished parses the response, and
 * showFriends rebuilds, sorts and filters the full list. Typing filters that list locally, one
 * page of fifty at a time, and scrolling to the bottom appends the next page. Picks live in an id
 * list that fixes their order and in a map from id to friend, and the two must change together.
 */
package com.obvara.android.obvara.plugins.impl.facebook.ui.friends;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.ui.NetworkImageView;
import com.crashlytics.android.Crashlytics;
import com.obvara.android.obvara.MitoActionBarActivity;
import com.obvara.android.obvara.R;
import com.obvara.android.obvara.UserProfileManager;
import com.obvara.android.obvara.api.RequestsHelper;
import com.obvara.android.obvara.authentication.AuthenticationManager;
import com.obvara.android.obvara.authentication.AuthenticationManagerFactory;
import com.obvara.android.obvara.helpers.ObvaraRequestQueue;
import com.obvara.android.obvara.http.HttpLoader;
import com.obvara.android.obvara.http.HttpResponse;
import com.obvara.android.obvara.model.socialaccounts.SocialAccount;
import com.obvara.android.obvara.ui.MitoAnimationHelper;
import com.obvara.android.obvara.util.ViewUtils;
import com.obvara.android.obvara.widgets.ShowableItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookFriendSelectionActivity extends MitoActionBarActivity implements LoaderCallbacks<HttpResponse> {
    /**
     * One key serves three purposes: the picks passed in by the intent, the picks kept in saved
     * state, and the picks returned in the result intent.
     */
    public static final String FRIENDS = "FRIENDS";
    public static final int SELECT_FRIENDS=405;
    /**
     * Page size for filteredFriends. filter fills the first page, and each scroll to the bottom
     * adds at most one more page.
     */
    private static final int RESULTS_BY_PAGE = 50;
    /**
     * Once this many friends are picked, onFriendClickListener ignores further taps.
     */
    public static final int MAX_FRIENDS_SELECTED = 50;
    /**
     * When more than this many friends are picked, the picked list gets a fixed height of 150dp.
     */
    public static final int FRIENDS_VISIBLE_COUNT=3;
    //Used keys to put a result from Json
    private static final String PARAM_FRIENDS = "result";

    private EditText searchText;
    private ListView selectedFriendsListView;
    private LinearLayout selectedFriendsBaseLayout;
    private ListView friendsListView;

    /**
     * The full, sorted friend list from the last response. It is replaced only when a response
     * holds at least one entry.
     */
    private ArrayList<FacebookFriend> friends = new ArrayList<FacebookFriend>();
    /**
     * Maps display name to id. Two friends with the same name keep only the later id.
     */
    private HashMap<String, String> searchedNames;
    /**
     * Holds the picked friends by id. SelectedFriendsListViewAdapter.getItem looks each id from
     * selectedFriendsId up here, so an id missing from this map would yield a null row.
     */
    private HashMap<String, FacebookFriend> selectedFriends;
    private HashMap<String, FacebookFriend> searchedFriends;
    /**
     * Holds the picked ids in the order they were added, which is also the row order of the picked
     * list.
     */
    private ArrayList<String> selectedFriendsId;
    private ArrayList<String> searchedFriendsId;

    /**
     * Backs friendsAdapter and holds matches of the search text taken from friends in sorted
     * order, at most pageNum pages of them.
     */
    private List<FacebookFriend> filteredFriends = new ArrayList<FacebookFriend>();
    /**
     * Counts the pages of RESULTS_BY_PAGE loaded into filteredFriends. filter resets it to 1.
     */
    private int pageNum = 1;

    private FriendsListViewAdapter friendsAdapter;
    private SelectedFriendsListViewAdapter selectedFriendsAdapter;
    private SwipeRefreshLayout refreshLayout;
    private SocialAccount socialAccount;
    /**
     * The ordinal of each constant serves as its loader id, so SEARCH_FRIENDS is loader 0.
     */
    public enum Loaders{
        SEARCH_FRIENDS
    }

    /*
    Leaves the screen when the loading dialog is cancelled
     */
    private OnCancelListener onLoaderCancelListener = new OnCancelListener() {

        @Override
        public void onCancel(DialogInterface dialog) {
            // onBackPressed also stores the current picks as the result before the activity
            // finishes.
            FacebookFriendSelectionActivity.this.onBackPressed();
        }
    };

    private OnRefreshListener onRefreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Pulling to refresh sends a new request that uses the current search text as the
            // server-side filter.
            refreshLayout.setRefreshing(true);
            fetchResults();
        }
    };

    //When the user want to unselect a friend
    private OnItemClickListener onSelectFriendListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {

            // The item comes from SelectedFriendsListViewAdapter.getItem, so it is looked up
            // through selectedFriendsId.
            FacebookFriend friendUnselected = (FacebookFriend) parent.getItemAtPosition(position);

            if(friendUnselected!=null) {
                // Removing the id from both the map and the list keeps the two in step for the
                // adapter.
                selectedFriends.remove(friendUnselected.getId());
                selectedFriendsId.remove(friendUnselected.getId());
            }
            if (selectedFriendsId.size() == 0) {
                selectedFriendsBaseLayout.setVisibility(View.GONE);
            }
            else if(selectedFriendsId.size()<=2) {
                LayoutParams params = (LayoutParams) selectedFriendsListView
                        .getLayoutParams();
                params.width = LayoutParams.MATCH_PARENT;
                params.height = LayoutParams.WRAP_CONTENT;
                selectedFriendsListView.setLayoutParams(params);

            }

            // Both adapters are notified, so the check icon in the full list clears as well.
            friendsAdapter.notifyDataSetChanged();
            selectedFriendsAdapter.notifyDataSetChanged();
        }
    };

    //When the user want to select a friend
    private OnItemClickListener onFriendClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {

            // The cap is checked before the tapped item is read, so at fifty picks every tap does
            // nothing.
            if(selectedFriendsId.size() >= MAX_FRIENDS_SELECTED)
            {
                return;
            }

            FacebookFriend friendSelected = (FacebookFriend) parent.getItemAtPosition(position);


            // The contains check prevents duplicates. Tapping a friend who is already picked does
            // not unpick them; that only happens from the picked list.
            if (!selectedFriendsId.contains(friendSelected.getId())) {
                selectedFriends.put(friendSelected.getId(), friendSelected);
                selectedFriendsId.add(friendSelected.getId());
            }


            selectedFriendsBaseLayout.setVisibility(View.VISIBLE);
            // With four or more picks the list is fixed at 150dp so it cannot grow over the friend
            // list.
            if(selectedFriendsId.size()>FRIENDS_VISIBLE_COUNT) {
                LayoutParams params = (LayoutParams) selectedFriendsListView
                        .getLayoutParams();
                //Set the view with 3 items
                int viewHeight=(int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 150, getResources().getDisplayMetrics());
                params.height = viewHeight;
                selectedFriendsListView.setLayoutParams(params);

            }
            friendsAdapter.notifyDataSetChanged();
            selectedFriendsAdapter.notifyDataSetChanged();
        }
    };

    private TextWatcher textChangedListener =new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Filtering happens only on the list already loaded; typing sends no network request.
            String filterStr = searchText.getText().toString().toLowerCase();
            filter(filterStr);
        }
        @Override
        public void afterTextChanged(Editable s) {}

    };

    /**
     * Caches the row views for both adapters. selectIcon is set only for rows of the full list and
     * stays null in picked rows.
     */
    private class FriendHolder{
        public TextView friendName;
        public ImageView selectIcon;
        public NetworkImageView friendImage;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The picks are saved in HashMap iteration order, not in selectedFriendsId order, so after
        // a restore they may appear in a different order.
        ArrayList<Parcelable> selectedFriendsFinal = new ArrayList<Parcelable>();
        for(FacebookFriend facebookFriend : selectedFriends.values())
        {
            selectedFriendsFinal.add(facebookFriend);
        }

        outState.putParcelableArrayList(FRIENDS, selectedFriendsFinal);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.facebook_friend_selection_activity);

        Intent intent = getIntent();
        // The account found through this extra supplies both the kind used in showFriends and the
        // id used in fetchResults.
        String accountId = intent.getStringExtra("account_identifier");

        socialAccount = UserProfileManager.getInstance(this).getCurrentProfile().getAccountByKey(accountId);

        searchedNames = new HashMap<String, String>();
        selectedFriends = new HashMap<String, FacebookFriend>();
        selectedFriendsId = new ArrayList<String>();
        searchedFriends = new HashMap<String, FacebookFriend>();
        searchedFriendsId = new ArrayList<String>();

        searchText = (EditText) findViewById(R.id.search_editText);
        friendsListView = (ListView) findViewById(R.id.searchFriendsList);
        selectedFriendsListView = (ListView) findViewById(R.id.selectedFriendsList);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.pullToRefresh);
        selectedFriendsBaseLayout = (LinearLayout) findViewById(R.id.selectedFriendsBaseLayout);

        selectedFriends.clear();
        selectedFriendsId.clear();

        // Saved state wins over the intent extras, so the user's changes survive a recreation of
        // the activity instead of reverting to the picks that were passed in.
        if(savedInstanceState != null)
        {
            ArrayList<FacebookFriend> selected = savedInstanceState.getParcelableArrayList(FRIENDS);
            if(selected != null && selected.size()> 0)
            {
                for (FacebookFriend f: selected
                        ) {
                    selectedFriendsId.add(f.getId());
                    selectedFriends.put(f.getId(), f);
                }
            }
        }
        else if(getIntent() != null) {
            ArrayList<FacebookFriend> selected = getIntent().getParcelableArrayListExtra(FRIENDS);
            if(selected != null && selected.size()>0) {
                for (FacebookFriend f : selected
                    ) {
                    selectedFriendsId.add(f.getId());
                    selectedFriends.put(f.getId(), f);
                }
            }

        }

        refreshLayout.setColorSchemeColors(Color.BLUE, Color.WHITE,
                Color.BLUE, Color.WHITE);
        refreshLayout.setOnRefreshListener(onRefreshListener);
        selectedFriendsAdapter = new SelectedFriendsListViewAdapter();
        selectedFriendsListView.setAdapter(selectedFriendsAdapter);
        selectedFriendsListView.setOnItemClickListener(onSelectFriendListener);

        friendsAdapter = new FriendsListViewAdapter();
        friendsListView.setAdapter(friendsAdapter);
        friendsListView.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView listView, int scrollState) {
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // More items can be loaded only when the list shows exactly pageNum full pages and
                // the full list is longer. For example, with pageNum 1, 50 rows and 120 friends,
                // more can be loaded; if the filter matched only 30 friends, 30 differs from 50,
                // so nothing is loaded.
                boolean hasMoreItems= (((totalItemCount == pageNum*RESULTS_BY_PAGE) && (friends.size() > totalItemCount)) ? true: false);
                // This condition is true once the last row is on screen.
                if ((firstVisibleItem+visibleItemCount == totalItemCount) && hasMoreItems)
                {
                    // This is the size filteredFriends may reach after loading one more page; with
                    // pageNum 1 it is 100.
                    int limit = pageNum * RESULTS_BY_PAGE + RESULTS_BY_PAGE;
                    // The scan starts just after the last shown match in the full list and stops once
                    // filteredFriends reaches the next page limit or friends runs out.
                    for (int i = friends.indexOf(filteredFriends.get(filteredFriends.size() - 1)) + 1; filteredFriends.size() < limit && i < friends.size(); i++) {
                        FacebookFriend facebookFriend = friends.get(i);

                        // This uses the same case-insensitive substring test on the current search
                        // text as filter.
                        if (facebookFriend.getName().toLowerCase().contains(searchText.getText().toString().toLowerCase())) {
                            filteredFriends.add(facebookFriend);
                        }
                    }

                    friendsAdapter.notifyDataSetChanged();
                    // pageNum grows even when less than a full page was added, and that stops
                    // later loads. With 120 friends that all match: the first load gives 100 rows
                    // and pageNum 2; the next load gives 120 rows and pageNum 3; since 120 differs
                    // from 150, loading ends.
                    pageNum++;
                }
            }
        });
        friendsListView.setOnItemClickListener(onFriendClickListener);

        searchText.setFocusableInTouchMode(true);
        // The keyboard shows a search action key.
        searchText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchText.addTextChangedListener(textChangedListener);

        // The picked panel is shown at start only when some picks were restored.
        if (selectedFriendsId.size() == 0) {
            selectedFriendsBaseLayout.setVisibility(View.GONE);
        }
        else
        {
            selectedFriendsBaseLayout.setVisibility(View.VISIBLE);
        }

        // The first request uses whatever search text is present, normally empty.
        fetchResults();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Both lists are redrawn on resume so check icons and picked rows match the current
        // selection.
        selectedFriendsAdapter.notifyDataSetChanged();
        friendsAdapter.notifyDataSetChanged();
    }

    /**
     * Always sets RESULT_OK, even when the picks are unchanged. The picks come from the map's
     * values, so their order follows HashMap iteration.
     */
    private void setResultForSelectedFriends()
    {

        Intent intent = new Intent();
        ArrayList<Parcelable> selectedFriendsFinal = new ArrayList<Parcelable>();
        for(FacebookFriend facebookFriend : selectedFriends.values())
        {
            selectedFriendsFinal.add(facebookFriend);
        }

        intent.putParcelableArrayListExtra(FRIENDS, selectedFriendsFinal);
        setResult(Activity.RESULT_OK, intent);
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Focus starts in the search box each time the screen becomes visible.
        searchText.requestFocus();
    }


    @Override
    public void onBackPressed() {
        // The result has to be set before finish, or the caller would not receive it.
        setResultForSelectedFriends();
        /*Returns a result to the activity that calls it*/
        super.finish();
        // The exit animation is applied right after finish.
        MitoAnimationHelper.slideOutFromTop(this);
    }

    @Override
    public Loader<HttpResponse> onCreateLoader(int id, Bundle args) {
        // Returns a loader only for the SEARCH_FRIENDS id when the bundle holds the request URI;
        // any other call gets null.
        if ((Loaders.SEARCH_FRIENDS.ordinal() == id) && (args != null) &&
                args.containsKey("com.obvara.android.arg.uri")) {

            HttpLoader loader = new HttpLoader(this, args);
            //We want to use our own loading dialog plus the android swipe refresh layout
            loader.setLoadingEnabled(false);

            // activityIndicator comes from the base activity. Cancelling it leaves the screen
            // through onLoaderCancelListener.
            activityIndicator.setOnCancelListener(onLoaderCancelListener);
            activityIndicator.setCancelable(true);

            activityIndicator.show();
            refreshLayout.setRefreshing(true);
            return loader;
        } else {
            return null;
        }
    }

    @Override
    public void onLoaderReset(Loader<HttpResponse> loader) {

    }

    @Override
    public void onLoadFinished(Loader<HttpResponse> loader,
                               HttpResponse httpResponse) {

        // If the response lacks the result key, the current list stays as it is, but both
        // indicators are still hidden.
        if (Loaders.SEARCH_FRIENDS.ordinal() == loader.getId()) {
            try {
                JSONObject oSearch = new JSONObject(httpResponse.getData());

                if (oSearch.has(PARAM_FRIENDS)) {
                    JSONArray jsonFriends = oSearch.getJSONArray(PARAM_FRIENDS);
                    showFriends(jsonFriends);

                    searchText.requestFocus();
                    // After the list loads, the keyboard opens on the search box so the user can
                    // filter at once.
                    ViewUtils.showKeyboard(getInstance(), searchText);

                    // This reapplies the fixed height, because more than three picks may have been
                    // restored in onCreate before any tap set it.
                    if(selectedFriendsId.size()>FRIENDS_VISIBLE_COUNT)
                    {
                        LayoutParams params = (LayoutParams) selectedFriendsListView
                                .getLayoutParams();
                        //Set the view with 3 items
                        int viewHeight=(int) TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP, 150, getResources().getDisplayMetrics());
                        params.height = viewHeight;
                        selectedFriendsListView.setLayoutParams(params);
                    }
                }

                refreshLayout.setRefreshing(false);
                activityIndicator.hide();
            } catch (JSONException e) {
                refreshLayout.setRefreshing(false);
                activityIndicator.hide();
                Crashlytics.getInstance().core.logException(e);
                Log.e("OBVARA ANDROID ", e.toString());
            }
        }
    }

    /**
     * Adds the friends from the JSON array to the list, sorts it and applies the current filter
     * @param jsonFriends
     */
    public List<? extends ShowableItem> showFriends(JSONArray jsonFriends) {
        // This list is never filled, so the method returns an empty list; the parsed friends go
        // into friends and the searched maps instead.
        List<FacebookFriend> hashtagList = new ArrayList<FacebookFriend>();
        // The searched maps are cleared on every call, even for an empty array.
        searchedFriendsId.clear();
        searchedFriends.clear();
        searchedNames.clear();

        // An empty array leaves friends and filteredFriends as they were, so the screen keeps the
        // previous results.
        if(jsonFriends.length() > 0)
        {
            String socialNetworkName = socialAccount.getKind();
            friends.clear();

            try {
                for(int i=0; i<jsonFriends.length(); i++)
                {
                    JSONObject friend = jsonFriends.getJSONObject(i);
                    String idFriend = friend.getString("id");
                    String urlPhoto = friend.getString("profile_image_url");

                    String nameFriend = "";

                    // Accounts of kind googleplus or facebook read the name key; any other kind
                    // reads screen_name.
                    if("googleplus".equals(socialNetworkName) || "facebook".equals(socialNetworkName))
                    {
                        nameFriend = friend.getString("name");
                    }else {
                        nameFriend = friend.getString("screen_name");
                    }

                    // Each entry must have id and profile_image_url. A missing key throws, the
                    // loop stops, and the entries parsed so far stay in friends unsorted and
                    // unfiltered.
                    FacebookFriend hashtag = new FacebookFriend(idFriend, nameFriend);
                    hashtag.setPhotoURL(urlPhoto);

                    friends.add(hashtag);
                    searchedFriendsId.add(idFriend);
                    searchedNames.put(nameFriend, idFriend);
                    searchedFriends.put(idFriend, hashtag);
                }

                // Sorting happens before filtering, so each page of filteredFriends comes in name
                // order.
                sortFriendsList();
                filter(searchText.getText().toString().toLowerCase());

            } catch (JSONException e) {
                Log.e("OBVARA ANDROID ", "Hashtag malformed: "+e.toString());
                Crashlytics.getInstance().core.logException(e);
            }
        }

        return hashtagList;
    }
    /**
     * Fetches the friends matching the search text
     */
    private void fetchResults() {
        // The lowercased search text is sent as the server-side filter together with the token,
        // user, organization and account ids.
        String filter = searchText.getText().toString().toLowerCase();
        AuthenticationManager authenticationManager = AuthenticationManagerFactory.getAuthenticationManager(FacebookFriendSelectionActivity.this);
        String token = authenticationManager.getAccessToken();
        String userId = authenticationManager.getUserID();
        String organizationID = UserProfileManager.getInstance(getApplicationContext()).getCurrentProfile().getOrganizationID();
        String socialAccountID = socialAccount.getId();
        // The request type is fixed to facebook, whatever the account's kind.
        String socialMediaAccountType = "facebook";

        Bundle uriArgs = RequestsHelper.getAccountFriendsRequest(token, userId, organizationID, socialMediaAccountType, socialAccountID, filter);
        // restartLoader drops any earlier loader with this id, so each call makes a new request
        // and runs onCreateLoader again.
        this.getSupportLoaderManager().restartLoader(Loaders.SEARCH_FRIENDS.ordinal(), uriArgs, this);
    }

    //FILTERS THE ADAPTER
    public void filter(String value){
        // Every filter starts again from the first page and clears what was there.
        pageNum = 1;
        filteredFriends.clear();

        value = value.toLowerCase();

        for (FacebookFriend facebookFriend : friends) {
            // Stops at one page of matches. For example, an empty value with 120 friends yields
            // the first 50, since every name contains the empty string.
            if(filteredFriends.size() == RESULTS_BY_PAGE) {
                break;
            }
            if (facebookFriend.getName().toLowerCase().contains(value)) {
                filteredFriends.add(facebookFriend);
            }
        }

        friendsAdapter.notifyDataSetChanged();
    }

    private void sortFriendsList() {
        // String.compareTo is case-sensitive, so names in capitals sort before names in lowercase;
        // for example, Zoe comes before anna.
        Collections.sort(friends, new Comparator<FacebookFriend>() {
            @Override
            public int compare(FacebookFriend f1, FacebookFriend f2) {
                return f1.getName().compareTo(f2.getName());
            }
        });
    }

    /**
     * Rows come from filteredFriends, and the row position serves as the item id.
     */
    private class FriendsListViewAdapter extends BaseAdapter {

    	public FriendsListViewAdapter() {}
    	
        public int getCount() {

            return filteredFriends.size();

        }

        public FacebookFriend getItem(int position) {
            return filteredFriends.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            FriendHolder viewHolder;

            if (convertView == null) {
                LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = mInflater.inflate(R.layout.facebook_friend_row, parent, false);
                viewHolder = new FriendHolder();
                viewHolder.friendName = (TextView) convertView.findViewById(R.id.nameTextView);
                viewHolder.selectIcon = (ImageView) convertView.findViewById(R.id.selected);
                viewHolder.friendImage = (NetworkImageView) convertView.findViewById(R.id.friendImageView);
                convertView.setTag(viewHolder);

            } else {
                viewHolder = (FriendHolder) convertView.getTag();
            }
            FacebookFriend friend = getItem(position);

            // The icon is reset first because a recycled row may still show the state of another
            // friend.
            viewHolder.selectIcon.setSelected(false);
            if (selectedFriendsId != null) {
            	viewHolder.selectIcon.setSelected(selectedFriendsId.contains(friend.getId()));
            }
            viewHolder.friendName.setText(friend.getName());
            String imageUrl=friend.getPhotoURL();
            Context context = FacebookFriendSelectionActivity.this;
            ImageLoader imageLoader = ObvaraRequestQueue.getInstance(context).getImageLoader();

            // The avatar is shown while the photo loads and if it fails to load.
            viewHolder.friendImage.setDefaultImageResId(R.drawable.icon_personal_avatar);
            viewHolder.friendImage.setErrorImageResId(R.drawable.icon_personal_avatar);
            viewHolder.friendImage.setImageUrl(imageUrl, imageLoader);

            return convertView;
        }
    }

    /**
     * Rows follow selectedFriendsId order, and each friend is looked up in selectedFriends.
     */
    private class SelectedFriendsListViewAdapter extends BaseAdapter {

        public int getCount() {
            return selectedFriendsId.size();
        }

        public FacebookFriend getItem(int position) {
            String idFriend = selectedFriendsId.get(position);
            return selectedFriends.get(idFriend);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            FriendHolder viewHolder;

            if (convertView == null) {
                LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Picked rows use a separate layout and fill only the name and photo.
                convertView = mInflater.inflate(R.layout.facebook_friend_remove_row, parent, false);

                viewHolder = new FriendHolder();
                viewHolder.friendName = (TextView) convertView.findViewById(R.id.nameTextView);
                viewHolder.friendImage = (NetworkImageView) convertView.findViewById(R.id.friendImageView);

                convertView.setTag(viewHolder);

            } else {
                viewHolder = (FriendHolder) convertView.getTag();
            }

            FacebookFriend friend = getItem(position);
            viewHolder.friendName.setText(friend.getName());

            String imageUrl=friend.getPhotoURL();
            Context context = FacebookFriendSelectionActivity.this;
            ImageLoader imageLoader = ObvaraRequestQueue.getInstance(context).getImageLoader();
            viewHolder.friendImage.setDefaultImageResId(R.drawable.icon_personal_avatar);
            viewHolder.friendImage.setErrorImageResId(R.drawable.icon_personal_avatar);
            viewHolder.friendImage.setImageUrl(imageUrl, imageLoader);
            return convertView;
        }
    }

    @Override
    public String getScreenName() {
        return "facebook_friends_list";
    }

}
