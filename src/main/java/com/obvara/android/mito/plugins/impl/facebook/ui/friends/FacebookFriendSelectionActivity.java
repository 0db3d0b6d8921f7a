/*
 * Lets the user pick up to ten Facebook friends from server search results and hands them back to
 * the caller. Friends passed in the FRIENDS extra, or restored from saved state, seed the
 * selection. Typing in the search box filters the friends already fetched and, on odd lengths,
 * starts an HTTP loader whose response is merged into the searched maps. Two adapters read the
 * shared maps: one lists searched friends filtered by name, the other lists the current selection,
 * and both redraw through notifyDataSetChanged after the maps change. Leaving with back, or by
 * cancelling the activity indicator, puts the selection into a RESULT_OK intent.
 */
package com.obvara.android.mito.plugins.impl.facebook.ui.friends;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.crashlytics.android.Crashlytics;
import com.obvara.android.mito.MitoActionBarActivity;
import com.obvara.android.mito.MitoEngine;
import com.obvara.android.mito.authentication.AuthenticationManager;
import com.obvara.android.mito.authentication.AuthenticationManagerFactory;
import com.obvara.android.mito.http.ObvaraResponse;
import com.obvara.android.mito.http.HttpLoader;
import com.obvara.android.mito.ui.MitoAnimationHelper;
import com.obvara.android.mito.util.ViewUtils;
import com.obvara.android.mito.webservice.WSHelper;
import com.obvara.mito.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookFriendSelectionActivity extends MitoActionBarActivity implements LoaderManager.LoaderCallbacks<ObvaraResponse> {
    /**
     * Key shared by the incoming intent extra, the saved instance state and the result intent,
     * each holding a parcelable list of FacebookFriend.
     */
    public static final String FRIENDS="FRIENDS";
    public static final int SELECT_FRIENDS=405;
    private SwipeRefreshLayout refreshLayout;

    /**
     * The selection is kept twice: the map gives lookup by id and the list gives adapter positions
     * and order. Every add and remove below touches both, so each position in the list resolves
     * through the map.
     */
    private HashMap<String,FacebookFriend> selectedFriends;
    private ArrayList<String> selectedFriendsId;
    /**
     * Maps display name to id and drives the local filter; a later friend with the same name
     * replaces the earlier id, so only one of the two can pass the filter.
     */
    private HashMap<String,String> searchedNames;
    /**
     * Collects every friend returned by any search and is never emptied here, so results from
     * earlier queries stay available to the local filter.
     */
    private HashMap<String,FacebookFriend> searchedFriends;
    private ArrayList<String> searchedFriendsId;
    private EditText searchText;
    private ListView friendsListView;
    private FriendsListViewAdapter friendsAdapter;
    private SelectedFriendsListViewAdapter selectedFriendsAdapter;
    private ListView selectedFriendsListView;
    private LinearLayout selectedFriendsBaseLayout;
    /**
     * Set on the first onResume so the delayed keyboard retry runs once per activity instance.
     */
    private boolean didForceKeyboard;

    @Override
    public String getScreenName() {
        return "facebook_friends_list";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.facebook_friend_selection_activity);
        didForceKeyboard=false;

        searchedNames=new HashMap<String, String>();
        selectedFriends=new HashMap<String, FacebookFriend>();
        selectedFriendsId=new ArrayList<String>();
        searchedFriends=new HashMap<String, FacebookFriend>();
        searchedFriendsId=new ArrayList<String>();
        searchText=(EditText) findViewById(R.id.search_editText);
        friendsListView=(ListView) findViewById(R.id.searchFriendsList);
        selectedFriendsListView=(ListView) findViewById(R.id.selectedFriendsList);
        refreshLayout=(SwipeRefreshLayout) findViewById(R.id.pullToRefresh);
        selectedFriendsBaseLayout=(LinearLayout) findViewById(R.id.selectedFriendsBaseLayout);

        selectedFriends.clear();
        selectedFriendsId.clear();

        // Saved state takes precedence over the intent, so a recreated activity keeps the changes
        // made after launch rather than the caller's original list. The restored order follows the
        // map iteration used when saving, not the order in which friends were picked.
        if(savedInstanceState!=null){
             ArrayList<FacebookFriend> friendList=savedInstanceState.getParcelableArrayList(FRIENDS);
            if(friendList!=null&&friendList.size()>0){
               for(FacebookFriend friend:friendList){
                    selectedFriendsId.add(friend.getId());
                    selectedFriends.put(friend.getId(),friend);
               }
            }
        }else if(getIntent()!=null){
            ArrayList<FacebookFriend> friendList=getIntent().getParcelableArrayListExtra(FRIENDS);
            if(friendList!=null&&friendList.size()>0){
                for(FacebookFriend friend:friendList){
                    selectedFriendsId.add(friend.getId());
                    selectedFriends.put(friend.getId(),friend);
                }
            }
        }

        refreshLayout.setColorSchemeColors(Color.BLUE, Color.WHITE, Color.BLUE, Color.WHITE);
        // Pull to refresh repeats the search for the current text, lower-cased the same way as
        // typed searches.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){

            @Override
            public void onRefresh() {
                fetchResultsForSearchText(searchText.getText().toString().toLowerCase());
            }

        });

        selectedFriendsAdapter= new SelectedFriendsListViewAdapter();
        selectedFriendsListView.setAdapter(selectedFriendsAdapter);
        // Tapping a selected friend removes it. At zero the selection panel is hidden; at two or
        // fewer the list goes back to wrapping its content, undoing the fixed height set when a
        // third friend was added.
        selectedFriendsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FacebookFriend selected=(FacebookFriend)parent.getItemAtPosition(position);
                if(selected!=null){
                    selectedFriends.remove(selected.getId());
                    selectedFriendsId.remove(selected.getId());
                }
                if(selectedFriendsId.size()==0){
                    selectedFriendsBaseLayout.setVisibility(View.GONE);
                }else if(selectedFriendsId.size()<=2){
                    ViewGroup.LayoutParams params=selectedFriendsListView.getLayoutParams();
                    params.width=ViewGroup.LayoutParams.MATCH_PARENT;
                    params.height=ViewGroup.LayoutParams.WRAP_CONTENT;
                    selectedFriendsListView.setLayoutParams(params);
                }
                selectedFriendsAdapter.notifyDataSetChanged();
            }

        });


        friendsAdapter = new FriendsListViewAdapter();
        friendsListView.setAdapter(friendsAdapter);
        // Taps are ignored once ten friends are chosen. A friend already selected is not added
        // twice, but the panel is still shown and refreshed. From the third friend on, the
        // selected list is fixed at 100dp so it scrolls instead of growing; for example, on a
        // screen of density 3 the third add sets the height to 300 pixels.
        friendsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(selectedFriendsId.size()<10){
                    FacebookFriend selected=(FacebookFriend)parent.getItemAtPosition(position);
                    if(selected!=null&&!selectedFriendsId.contains(selected.getId())){
                        selectedFriends.put(selected.getId(),selected);
                        selectedFriendsId.add(selected.getId());
                    }
                    selectedFriendsBaseLayout.setVisibility(View.VISIBLE);
                    if(selectedFriendsId.size()>2){
                        ViewGroup.LayoutParams params=selectedFriendsListView.getLayoutParams();
                        int pixels=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,100, getResources().getDisplayMetrics());
                        params.height=pixels;
                        selectedFriendsListView.setLayoutParams(params);
                    }
                    selectedFriendsAdapter.notifyDataSetChanged();
                }
            }

        });

        searchText.setFocusableInTouchMode(true);
        searchText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchText.addTextChangedListener(textChangedListener);
        // The search key fetches at once whatever the text length, so even-length text that the
        // watcher skipped still reaches the server.
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                fetchResultsForSearchText(searchText.getText().toString().toLowerCase());
                searchText.clearFocus();
                return true;
            }
        });

        // Cancelling the loading indicator behaves like back, so the current selection is still
        // returned to the caller.
        getActivityIndicator().setCancelable(true);
        getActivityIndicator().setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface arg0) {
                onBackPressed();
            }
        });
        // Panel visibility matches whatever selection was restored above.
        if(selectedFriendsId.size()==0){
            selectedFriendsBaseLayout.setVisibility(View.GONE);
        }else{
            selectedFriendsBaseLayout.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both lists are redrawn so that names and select icons reflect the current maps when the
        // screen returns.
        selectedFriendsAdapter.notifyDataSetChanged();
        friendsAdapter.notifyDataSetChanged();
        searchText.requestFocus();
        ViewUtils.showKeyboard(this, searchText);
        // A second keyboard request 250 ms later is posted on the first resume only; later resumes
        // rely on the immediate call above.
        if (!didForceKeyboard) {
            didForceKeyboard=true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    searchText.requestFocus();
                    ViewUtils.showKeyboard(getInstance(), searchText);
                }
            }, 250);
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Values come out in HashMap order, so the saved list need not match the order of
        // selection.
        ArrayList<FacebookFriend> friendList = new ArrayList<FacebookFriend>();
        for(FacebookFriend aFriend:selectedFriends.values()){
            friendList.add(aFriend);
        }
        outState.putParcelableArrayList(FRIENDS, friendList);
    }

    /**
     * Builds the RESULT_OK intent from the selected map, again in HashMap order. It is called
     * before super.onBackPressed so the result is in place before the activity finishes.
     */
    private void setResultForSelectedFriends(){
        Intent result=new Intent();
        ArrayList<FacebookFriend> friendList = new ArrayList<FacebookFriend>();
        for(FacebookFriend aFriend:selectedFriends.values()){
            friendList.add(aFriend);
        }
        result.putParcelableArrayListExtra(FRIENDS, friendList);
        setResult(RESULT_OK,result);
    }

    @Override
    protected void onStart() {
        super.onStart();
        searchText.requestFocus();
    }

    @Override
    public void onBackPressed() {
        setResultForSelectedFriends();
        super.onBackPressed();
        MitoAnimationHelper.fade(this);
    }

    /**
     * Only the search id with a bundle holding the URI key gets a loader; any other id, or args
     * lacking that key, returns null. The bundle built in fetchResultsForSearchText reaches here
     * through restartLoader, and its URI and params are sent as a POST.
     */
    @Override
    public Loader<ObvaraResponse> onCreateLoader(int arg0, Bundle args) {
        HttpLoader loader = null;
        if (Loaders.SEARCH_FRIENDS.ordinal() == arg0 && null != args && args.containsKey("com.obvara.android.arg.uri")) {
            Uri action = args.getParcelable("com.obvara.android.arg.uri");
            Bundle params = args.getParcelable("com.obvara.android.arg.params");
            loader = new HttpLoader(this, HttpLoader.HTTPVerb.POST, action, params);
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<ObvaraResponse> arg0, ObvaraResponse loaderResponse) {
            // Stops the spinner, merges the response into the searched maps and reapplies the
            // filter with the text now in the box, which may differ from the text that started
            // this request. The parse result is not checked, so an empty or error response simply
            // re-filters the friends already fetched.
            if (Loaders.SEARCH_FRIENDS.ordinal() == arg0.getId()) {
                refreshLayout.setRefreshing(false);
                parsePostsResponse(loaderResponse);
                String text=searchText.getText().toString().toLowerCase();
                friendsAdapter.filter(text);
            }
    }

    @Override
    public void onLoaderReset(Loader<ObvaraResponse> arg0) {

    }

    public enum Loaders {
        SEARCH_FRIENDS;
    }


    private TextWatcher textChangedListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {


        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Each change filters locally first, so the list reacts without waiting for any
            // network reply.
            String text = searchText.getText().toString().toLowerCase();
            friendsAdapter.filter(text);
            // Search the server only when the text has an odd number of characters,
            // i.e. on every other keystroke while typing.
            if (text.length() % 2 == 1) {
                fetchResultsForSearchText(searchText.getText().toString().toLowerCase());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {


        }
    };

    /**
     * This will only parse the response. UI updation has to be handled by the calling method.
     * Returns true if the response contained data.
     */
    private boolean parsePostsResponse(ObvaraResponse loaderResponse) {
        // An absent or empty body returns false without touching state, as does a body with an
        // error field or without a friends array. Otherwise the method returns true even when
        // parsing throws part way, since the outer catch only logs.
        if (null != loaderResponse && null != loaderResponse.getData() && loaderResponse.getData().length() != 0) {
            try {
                JSONObject json = new JSONObject(loaderResponse.getData());
                JSONArray friends = json.optJSONArray("friends");
                String errorMsg = json.optString("error", null);
                if (null != errorMsg) {
                    return false;
                }

                if (null == friends) {
                    return false;

                }
                // Ids already seen are skipped, so repeated searches do not duplicate rows; a
                // malformed entry is logged and the loop goes on with the next one.
                for (int i = 0; i < friends.length(); i++) {
                    JSONObject friend = friends.getJSONObject(i);

                    try {
                        String friendId = friend.getString("id");
                        if(!searchedFriendsId.contains(friendId)){
                            // A missing name becomes the empty string, which contains no non-empty
                            // filter text, so such a friend shows only while the search box is
                            // empty.
                            String name = friend.optString("name","");
                            String photoURL = friend.optString("profile_image_url", null);
                            FacebookFriend aFriend=new FacebookFriend(friendId,name);
                            aFriend.setPhotoURL(photoURL);
                            searchedFriendsId.add(friendId);
                            searchedFriends.put(friendId,aFriend);
                            searchedNames.put(name,friendId);
                        }
                    } catch (Exception e) {
                        Log.e("OBVARA ANDROID ", "Caught Exception", e);
                        Crashlytics.logException(e);
                    }
                }

            } catch (Exception e) {
                Log.e("OBVARA ANDROID ", "Caught Exception", e);
                Crashlytics.logException(e);
            }
            return true;
        }

        return false;
    }

    /**
     * Shows the refresh spinner, then builds the request from the stored access token, the current
     * locale, the Facebook user id of the logged-in account and the query. restartLoader replaces
     * any running search loader with the same id, so only the latest query's response reaches
     * onLoadFinished.
     */
    private void fetchResultsForSearchText(String searchText) {
        refreshLayout.setRefreshing(true);
        Locale currentLocale= getResources().getConfiguration().locale;
        AuthenticationManager authenticationManager= AuthenticationManagerFactory.getAuthenticationManager(this);
        String accessToken= authenticationManager.getAccessToken();
        String userId=MitoEngine.getInstance(
                getApplicationContext()).getLoggedInUserIdForNetwork("facebook");
        Bundle args = WSHelper.getNetworkSearchFriends(accessToken,currentLocale.toString(),"facebook",searchText,userId);
        getSupportLoaderManager().restartLoader(Loaders.SEARCH_FRIENDS.ordinal(), args, this);

    }

    /**
     * Cached child views of one row, stored as the row's tag so recycled rows skip findViewById;
     * rows of the selected list never set selectIcon.
     */
    private class FriendHolder {
        public TextView friendName;
        public ImageView friendImage;
        public ImageView selectIcon;
    }


    private class FriendsListViewAdapter extends BaseAdapter {
        /**
         * Ids of searched friends whose names match the current filter, in the order the name map
         * yields them.
         */
        private ArrayList<String> filteredIds;


        /**
         * Copies the searched ids, which are still empty when the adapter is created in onCreate,
         * so the list stays blank until filter first runs.
         */
        public FriendsListViewAdapter() {
            filteredIds=new ArrayList<String>();
            filteredIds.addAll(searchedFriendsId);
        }

        @Override
        public int getCount() {
            return filteredIds.size();
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.facebook_friend_row, parent, false);
                FriendHolder itemHolder = new FriendHolder();
                itemHolder.friendName = (TextView) convertView.findViewById(R.id.nameTextView);
                itemHolder.selectIcon = (ImageView) convertView.findViewById(R.id.selected);
                itemHolder.friendImage = (ImageView) convertView.findViewById(R.id.friendImageView);
                convertView.setTag(itemHolder);
            }
            FriendHolder itemHolder = (FriendHolder) convertView.getTag();

            FacebookFriend item = (FacebookFriend) getItem(position);

            // Reset before setting because rows are recycled and could otherwise keep another
            // friend's selected state.
            itemHolder.selectIcon.setSelected(false);
            if(selectedFriendsId!=null)
                itemHolder.selectIcon.setSelected(selectedFriendsId.contains(item.getId()));
            itemHolder.friendName.setText(item.getName());

            // A cached bitmap is shown directly; otherwise AQuery loads the URL into the image
            // view, caching it in memory but not on file.
            String imageUrl = item.getPhotoURL();
            AQuery aq=new AQuery(getInstance(),itemHolder.friendImage);
            Bitmap bm = aq.getCachedImage(imageUrl);
            if(bm ==null){
                aq.image(imageUrl,true,false,0,0);

            }
            else{
                itemHolder.friendImage.setImageBitmap(bm);

            }

            return convertView;
        }

        @Override
        public FacebookFriend getItem(final int position) {
            // Positions resolve through filteredIds into the searched map.
            String id=filteredIds.get(position);
            final FacebookFriend friend = searchedFriends.get(id);
            return friend;

        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        // Keeps only the friends whose name contains the given text
        public void filter(String charText) {
            // Empty text matches every name, so clearing the box lists all fetched friends. For
            // example, with the names Anna and Hannah the text "ann" keeps both, since the names
            // are lower-cased before comparing.
            filteredIds.clear();
            charText = charText.toLowerCase();
            for(String name:searchedNames.keySet()){
                String key=searchedNames.get(name);
                if (name.toLowerCase().contains(charText)) {
                    filteredIds.add(key);
                }
            }
            notifyDataSetChanged();
        }

    }


    /**
     * Lists the current selection in the order kept by selectedFriendsId; its rows use a layout
     * without a select icon.
     */
    private class SelectedFriendsListViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return selectedFriendsId.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.facebook_friend_remove_row, parent, false);
                FriendHolder itemHolder = new FriendHolder();
                itemHolder.friendName = (TextView) convertView.findViewById(R.id.nameTextView);
                itemHolder.friendImage = (ImageView) convertView.findViewById(R.id.friendImageView);
                convertView.setTag(itemHolder);
            }
            FriendHolder itemHolder = (FriendHolder) convertView.getTag();

            FacebookFriend item = (FacebookFriend) getItem(position);
            itemHolder.friendName.setText(item.getName());

            String imageUrl = item.getPhotoURL();
            AQuery aq=new AQuery(getInstance(),itemHolder.friendImage);
            Bitmap bm = aq.getCachedImage(imageUrl);
            if(bm ==null){
                aq.image(imageUrl,true,false,0,0);

            }
            else{
                itemHolder.friendImage.setImageBitmap(bm);

            }

            return convertView;
        }

        @Override
        public FacebookFriend getItem(final int position) {
            // The removal click listener uses the id from this lookup, which keeps the map and the
            // list in step.
            String id=selectedFriendsId.get(position);
            final FacebookFriend friend = selectedFriends.get(id);
            return friend;

        }

        @Override
        public long getItemId(int position) {
            return position;
        }

    }
}
