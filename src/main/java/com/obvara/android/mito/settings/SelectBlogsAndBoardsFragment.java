/*
 * Lets the user pick one Tumblr blog or Pinterest board, either embedded in a post screen or
 * inside settings. loadItems sends the pages request through the LOAD_B loader. onCreateLoader
 * shows progress and builds a POST HttpLoader, and onLoadFinished parses a 200 response in
 * handleItemsLoad into a checkable list. For Tumblr right after login, onLoadFinished first runs a
 * user-info request and takes the accounts from that reply. Selection lives in itemsAdapter and is
 * compared against itemID. Clicks notify the parent PagesPostFragment, and changeBoard pushes the
 * choice to the plugin and to the server.
 */
package com.obvara.android.mito.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.obvara.android.mito.MitoEngine;
import com.obvara.android.mito.authentication.AuthenticationManager;
import com.obvara.android.mito.authentication.AuthenticationManagerFactory;
import com.obvara.android.mito.helpers.MitoBroadcastSender;
import com.obvara.android.mito.http.ObvaraResponse;
import com.obvara.android.mito.http.HttpLoader;
import com.obvara.android.mito.http.webservice.ChangePageWS;
import com.obvara.android.mito.model.SimpleCheckeableItem;
import com.obvara.android.mito.plugins.MitoPlugin;
import com.obvara.android.mito.plugins.impl.pinterest.PinterestPlugin;
import com.obvara.android.mito.plugins.impl.tumblr.TumblrPlugin;
import com.obvara.android.mito.plugins.ui.custompost.MitoChildFragment;
import com.obvara.android.mito.plugins.ui.custompost.PagesPostFragment;
import com.obvara.android.mito.util.OnDoneListener;
import com.obvara.android.mito.util.ViewUtils;
import com.obvara.android.mito.webservice.WSHelper;
import com.obvara.mito.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectBlogsAndBoardsFragment extends MitoChildFragment implements LoaderManager.LoaderCallbacks<ObvaraResponse> {

    /**
     * JSON keys in the server reply; NETWORKS wraps the per-network objects and ACCOUNTS the
     * per-user Tumblr entries.
     */
    public static final String ACCOUNTS = "accounts";
    public static final String NETWORKS = "networks";

    /**
     * Argument keys written by newInstance and read back in onCreateView.
     */
    private static final String FROM_SETTINGS = "from_settings";
    private static final String KIND = "kind";
    private static final String TITLE = "title";
    private static final String PAGE_ID = "page_id";
    private final String BOARDS = "boards";
    private final String BLOGS = "blogs";
    private final String ID = "id";
    private final String NAME = "name";
    private final String URL = "url";
    /**
     * Id of the stored page; starts from the PAGE_ID argument and is replaced by the first item's
     * id when no item matches, so changeBoard then sends no change request for that fallback.
     */
    protected String itemID;
    /**
     * Settings mode uses a progress dialog, sizes the list to its content and reports onDone to
     * the parent; embedded mode uses swipe-to-refresh, a fixed height and onPageChanged.
     */
    private boolean mFromSettings;
    private ListView pagesListView;
    /**
     * Only set by the LOAD_USER_INFO reply; changeBoard hands it to TumblrPlugin when it is
     * non-null.
     */
    private JSONObject accounts;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Account whose blogs are shown; comes from the plugin, or from the activity's "login_user_id"
     * extra when the plugin has none.
     */
    private String loggedUserId;
    /**
     * Ordinals are used as loader ids, so reordering these constants changes the ids that
     * onCreateLoader and onLoadFinished compare against.
     */
    public enum Loaders {
        LOAD_B, LOAD_USER_INFO,
    }

    private String mKind;
    private String mTitle;
    private SimpleCheckeableItemAdapter itemsAdapter;
    /**
     * Pull-to-refresh simply reissues the pages request.
     */
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            loadItems();
        }
    };

    /**
     * Every value goes into the argument bundle, which onCreateView reads, so the fragment must be
     * created here rather than through a bare constructor.
     */
    public static SelectBlogsAndBoardsFragment newInstance(String kind, String title, String pageID, boolean fromSettings, boolean visible) {
        SelectBlogsAndBoardsFragment selectFragment = new SelectBlogsAndBoardsFragment();
        selectFragment.setVisible(visible);
        Bundle args = new Bundle();
        args.putString(KIND, kind);
        args.putString(TITLE, title);
        args.putBoolean(FROM_SETTINGS, fromSettings);
        args.putString(PAGE_ID, pageID);
        selectFragment.setArguments(args);
        return selectFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.blogs_boards_fragment, container, false);
        // getArguments() is dereferenced directly, so an instance without arguments fails here.
        mKind = this.getArguments().getString(KIND);
        mTitle = this.getArguments().getString(TITLE);
        mFromSettings = this.getArguments().getBoolean(FROM_SETTINGS);
        itemID = getArguments().getString(PAGE_ID);

        pagesListView = (ListView) view.findViewById(R.id.availableItems);
        // In settings mode refreshLayout stays null, which the null checks in the loader callbacks
        // rely on.
        if (!mFromSettings) {
            refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refreshPages);
            refreshLayout.setColorSchemeColors(Color.BLUE, Color.WHITE, Color.BLUE, Color.WHITE);
            refreshLayout.setOnRefreshListener(onRefreshListener);
        }

        LayoutInflater layoutInflater = this.getActivity().getLayoutInflater();
        View divider = layoutInflater.inflate(R.layout.list_title, pagesListView, false);
        TextView title = (TextView) divider.findViewById(R.id.title);
        title.setText(mTitle);
        // The title header takes list position 0, shifting adapter positions by one; onItemClick
        // subtracts 1 to compensate.
        pagesListView.addHeaderView(divider);

        if (!mFromSettings) {
            // Embedded mode gets a fixed height up front; settings mode sets its height in
            // handleItemsLoad once the item count is known.
            int height = (int) getResources().getDimension(R.dimen.custom_child_fragment_height);
            View root = view.findViewById(R.id.root);
            root.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }
        return view;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Loading waits until the activity exists, because loadItems needs getActivity() for the
        // auth manager, engine and intent.
        loadItems();
    }

    /**
     * Builds the network-pages request for mKind, with the locale as a string such as "en_US", and
     * hands it to LOAD_B.
     */
    public void loadItems() {
        Locale locale = getResources().getConfiguration().locale;
        AuthenticationManager authManager = AuthenticationManagerFactory.getAuthenticationManager(getActivity().getApplicationContext());
        String accessToken = authManager.getAccessToken();
        MitoEngine mitoEngine = MitoEngine.getInstance(getActivity().getApplicationContext());
        MitoPlugin mitoPlugin = mitoEngine.getPluginByKind(mKind);
        loggedUserId = mitoPlugin.getLoggedInUserId();
        if (loggedUserId == null) {
            String userId = getActivity().getIntent().getStringExtra("login_user_id");
            loggedUserId = userId;
        }
        Bundle requestData = WSHelper.getNetworkPagesRequest(accessToken, locale.toString(), mKind, loggedUserId);
        // restartLoader replaces any running or finished LOAD_B, so a refresh fetches new data
        // instead of redelivering the cached response.
        getLoaderManager().restartLoader(Loaders.LOAD_B.ordinal(), requestData, this);
    }

    @Override
    public Loader<ObvaraResponse> onCreateLoader(int id, Bundle args) {
        // activityIndicator is inherited; cancelling the dialog finishes the whole host activity,
        // not just this fragment.
        if (mFromSettings) {

            activityIndicator.setCancelable(true);
            activityIndicator.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    getActivity().finish();
                }
            });
            activityIndicator.show();

        }
        // Shows both the swipe spinner and the progress bar while the request runs.
        if (refreshLayout != null && !mFromSettings) {
            refreshLayout.setRefreshing(true);
            if (getView() != null)
                getView().findViewById(R.id.progressBarPages).setVisibility(View.VISIBLE);
        }
        HttpLoader loader = null;
        // A loader is built only when the request bundle carries the URI key; otherwise null is
        // returned.
        if (args != null && args.containsKey("com.obvara.android.arg.uri")) {
            Uri action = args.getParcelable("com.obvara.android.arg.uri");
            Bundle loaderArgs = (Bundle) args.getParcelable("com.obvara.android.arg.params");
            loader = new HttpLoader(getActivity(), HttpLoader.HTTPVerb.POST, action, loaderArgs);
            // Only the user-info loader is flagged with setAllowHandle(false).
            if (id == Loaders.LOAD_USER_INFO.ordinal()) {
                loader.setAllowHandle(false);
            }
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<ObvaraResponse> loader, ObvaraResponse response) {
        // Progress indicators are cleared whatever the response code, so a failed request still
        // stops the spinner.
        if (mFromSettings) {
            activityIndicator.hide();
        }
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
            if (getView() != null)
                getView().findViewById(R.id.progressBarPages).setVisibility(View.GONE);
        }

        // Anything other than 200 is ignored and leaves the current list in place.
        if (response.getCode() == 200) {
            if (loader.getId() == Loaders.LOAD_B.ordinal()) {
                // After a Tumblr login the pages reply is not parsed; the user-info request runs
                // instead, and its reply is the one passed to handleItemsLoad.
                if ("tumblr".equals(mKind) && getActivity().getIntent().getBooleanExtra("from_login", false)) {
                    doUserInfoRequest();
                } else {
                    handleItemsLoad(response);
                }
            } else if (loader.getId() == Loaders.LOAD_USER_INFO.ordinal()) {
                MitoEngine mitoEngine = MitoEngine.getInstance(getActivity().getApplicationContext());
                TumblrPlugin tumblr = (TumblrPlugin) mitoEngine.getPluginByKind(mKind);
                try {
                    JSONObject data = new JSONObject(response.getData());
                    JSONObject userInfo = data.getJSONObject(NETWORKS);
                    // Expected path in the reply is networks.<kind>.accounts, and processBlogs
                    // gets the entry under loggedUserId.
                    accounts = userInfo.getJSONObject(tumblr.kind()).getJSONObject(ACCOUNTS);
                    tumblr.processBlogs(accounts.getJSONObject(loggedUserId));
                    handleItemsLoad(response);

                } catch (JSONException e) {
                    // On malformed JSON the error is logged and reported, and the list is not
                    // updated.
                    Log.e("OBVARA ANDROID ", "Caught Exception", e);
                    Crashlytics.logException(e);
                }
            }

        }
    }

    /**
     * Requests the user information and delivers it to onLoadFinished under the LOAD_USER_INFO id.
     */
    protected void doUserInfoRequest() {
        AuthenticationManager authManager = AuthenticationManagerFactory.getAuthenticationManager(getActivity().getApplicationContext());
        Locale locale = getResources().getConfiguration().locale;
        String accessToken = authManager.getAccessToken();
        Bundle requestData = WSHelper.getObvaraUserInformationRequest(accessToken, locale.toString());
        getLoaderManager().restartLoader(Loaders.LOAD_USER_INFO.ordinal(), requestData, this);
    }

    /**
     * Expects {"networks":{"pinterest":{"boards":[...]}}}, or for Tumblr possibly
     * {"networks":{"tumblr":{"accounts":{"<user>":{"blogs":[...]}}}}}; a missing networks or kind
     * key throws JSONException and nothing changes.
     */
    protected void handleItemsLoad(ObvaraResponse response) {
        try {
            JSONObject data = new JSONObject(response.getData());
            JSONObject networks = (JSONObject) data.get(NETWORKS);
            JSONObject network = (JSONObject) networks.get(mKind);
            // Tumblr replies can nest blogs per account; the logged-in user's entry is picked, so
            // loggedUserId must match a key there.
            if (mKind.equals("tumblr") && network.has(ACCOUNTS)) {
                network = network.getJSONObject(ACCOUNTS).getJSONObject(loggedUserId);
            }
            JSONArray items = network.optJSONArray(getJsonArrayKey());
            // On an empty or absent array an existing adapter is cleared, or an empty one is
            // created; either way itemsAdapter ends up non-null, so a later changeBoard takes its
            // logout branch.
            if (items != null && items.length() > 0) {
                loadItems(items);
            } else {
                if (itemsAdapter != null) {
                    itemsAdapter.clearItems();
                } else {
                    itemsAdapter = new SimpleCheckeableItemAdapter(getActivity().getApplicationContext(), mKind);
                    itemsAdapter.setItems(new ArrayList<SimpleCheckeableItem>());
                }
                if (getView() != null) {
                    // The empty-view text switches on kind: blogs for "tumblr", boards for
                    // anything else.
                    int message = "tumblr".equals(mKind) ? R.string.available_blogs : R.string.available_boards;
                    ((TextView) getView().findViewById(android.R.id.empty)).setText(message);
                }
            }
            // In settings mode the root is sized to the measured list, or to one text line for the
            // empty message; the parent must implement OnDoneListener.
            if (mFromSettings) {
                int height;
                if (items != null && items.length() > 0) {
                    height = ViewUtils.getListViewHeight(pagesListView);
                } else {
                    height = (int) getResources().getDimension(R.dimen.text_height);
                }
                View root = getView().findViewById(R.id.root);
                root.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
                ((OnDoneListener)getParentFragment()).onDone(true);

            }
        } catch (JSONException e) {
            Log.e("OBVARA ANDROID ", "Caught Exception", e);
            Crashlytics.logException(e);

        }
    }

    /**
     * "pinterest" maps to "boards"; every other kind, including "tumblr", maps to "blogs".
     */
    private String getJsonArrayKey() {
        String prop = null;
        if (mKind.equals("pinterest")) {
            prop = BOARDS;
        } else {
            prop = BLOGS;
        }
        return prop;
    }

    /**
     * Turns each JSON entry into an item with id, name and optional url, and marks the one whose
     * id equals itemID; with itemID "42" and ids "7","42", the second entry is preselected.
     */
    private void loadItems(JSONArray jsonItemsArray) {
        List<SimpleCheckeableItem> items = new ArrayList<SimpleCheckeableItem>();
        JSONObject jsonItem = null;
        boolean hasASelectedItem = false;
        try {
            for (int i = 0; i < jsonItemsArray.length(); i++) {
                // A non-object entry or a missing id or name throws, ending the loop; the items
                // parsed before it are still shown.
                jsonItem = (JSONObject) jsonItemsArray.get(i);
                SimpleCheckeableItem item = new SimpleCheckeableItem();
                item.setId(jsonItem.getString(ID));
                // Names arrive with "&amp;" escaped, e.g. "Food &amp; Drink" becomes "Food &
                // Drink".
                item.setName(jsonItem.getString(NAME).replace("&amp;", "&"));
                if (jsonItem.has(URL)) {
                    item.setUrl(jsonItem.getString(URL));
                }
                if (itemID != null && itemID.equals(jsonItem.getString(ID))) {
                    item.setSelected(true);
                    hasASelectedItem = true;
                }
                items.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        // A fresh adapter replaces the previous one on every load, so earlier selections are
        // dropped.
        itemsAdapter = new SimpleCheckeableItemAdapter(getActivity().getApplicationContext(), mKind);
        itemsAdapter.setItems(items);
        pagesListView.setAdapter(itemsAdapter);
        pagesListView.setOnItemClickListener(onItemClickListener);
        // Nothing matched the stored page: fall back to the first item
        if (!hasASelectedItem) {
            if (items.size() > 0) {
                SimpleCheckeableItem firstItem = items.get(0);
                itemID = firstItem.getId();
                itemsAdapter.updateItem(firstItem);
                if (!mFromSettings) {
                    // In embedded mode the parent must be a PagesPostFragment, or the cast fails.
                    Fragment parentFragment = getParentFragment();
                    ((PagesPostFragment) parentFragment).onPageChanged(firstItem.getId());
                }
            }
        }

    }

    /**
     * Selects the tapped item and, in embedded mode, tells the parent PagesPostFragment.
     */
    protected AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Position 0 is the title header
            if (position != 0) {
                SimpleCheckeableItem oldItem = (SimpleCheckeableItem) itemsAdapter.getItem(position - 1);
                // Tapping the item that is already selected does nothing, so the parent is not
                // notified twice for the same page.
                if (!oldItem.isSelected()) {
                    itemsAdapter.updateItem(oldItem);
                    if (!mFromSettings) {
                        Fragment parentFragment = getParentFragment();
                        ((PagesPostFragment) parentFragment).onPageChanged(oldItem.getId());
                    }
                }
            }
        }
    };

    /**
     * Returns null until the first load has built an adapter.
     */
    public SimpleCheckeableItem getSelectedItem() {
        return itemsAdapter == null ? null : itemsAdapter.getSelectedItem();
    }

    @Override
    public void onLoaderReset(Loader<ObvaraResponse> loader) {
    }

    /**
     * Applies the current choice to the plugin and syncs it with the server. For example, with
     * itemID "7" and "42" selected, ChangePageWS is started for "42"; with "7" still selected, no
     * request is sent.
     */
    public void changeBoard() {

        MitoEngine mitoEngine = MitoEngine.getInstance(getActivity().getApplicationContext());
        MitoPlugin mitoPlugin = mitoEngine.getPluginByKind(mKind);
        SimpleCheckeableItem selectedItem = itemsAdapter == null ? null : itemsAdapter.getSelectedItem();

        // accounts is non-null only after the post-login user-info path, so otherwise Tumblr gets
        // no account or blog update here.
        if ("tumblr".equals(mKind) && accounts != null) {
            ((TumblrPlugin)mitoPlugin).manuallySetAccount(accounts);
            if (selectedItem != null) {
                ((TumblrPlugin)mitoPlugin).selectBlogWithID(selectedItem.getId());
            }
        } else if ("pinterest".equals(mKind) && selectedItem != null) {
            ((PinterestPlugin)mitoPlugin).selectBoardWithID(selectedItem.getId());
        }

        if (selectedItem != null && !selectedItem.getId().equals(itemID)) {
            Locale locale = getResources().getConfiguration().locale;
            AuthenticationManager authManager = AuthenticationManagerFactory.getAuthenticationManager(getActivity());
            String accessToken = authManager.getAccessToken();
            String networkName = mKind;
            Bundle bundle = WSHelper.getChangeActivePageRequest(accessToken, locale.toString(), networkName, selectedItem.getId(), loggedUserId, true);
            Uri action = bundle.getParcelable("com.obvara.android.arg.uri");
            // The service gets the request URI as its data and the whole request bundle as the
            // params extra.
            Intent service = new Intent(getActivity(), ChangePageWS.class);
            service.putExtra("kind", networkName);
            service.putExtra("com.obvara.android.arg.params", bundle);
            service.setData(action);
            getActivity().startService(service);
        } else if (selectedItem == null && itemsAdapter != null) {

            mitoPlugin.logout(true, null, null);
            MitoBroadcastSender.updateSettings(getActivity());
        }
    }

    @Override
    public int getButtonID() {
        return R.id.buttonPages;
    }
}
