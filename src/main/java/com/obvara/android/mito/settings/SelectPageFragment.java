/*
 * Lets the user choose which page of a connected network account to use, listing the choices in a
 * pull-to-refresh ListView under a title header. Every server call goes through one loader
 * callback. For "facebook", a HAS_PERMISSION check runs first until the page scope is confirmed.
 * LOAD_PAGES then fills the PagesAdapter, and tapping an unselected row may lead to CHANGE_PAGE,
 * which reports the new page to the server. A from-settings argument picks the mode: inside
 * ChangePageActivity it shows a cancelable activity indicator and hands results to that activity;
 * otherwise it shows an inline progress bar and notifies a PagesPostFragment parent. The selected
 * page id, the permission flag and the last server call-to-action are shared across these steps.
 */
package com.obvara.android.mito.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.obvara.android.mito.MitoEngine;
import com.obvara.android.mito.MitoUserPreferencesDatabase;
import com.obvara.android.mito.authentication.AuthenticationManager;
import com.obvara.android.mito.authentication.AuthenticationManagerFactory;
import com.obvara.android.mito.helpers.MitoBroadcastSender;
import com.obvara.android.mito.http.ObvaraResponse;
import com.obvara.android.mito.http.HttpLoader;
import com.obvara.android.mito.model.Account;
import com.obvara.android.mito.model.Page;
import com.obvara.android.mito.plugins.MitoPlugin;
import com.obvara.android.mito.plugins.ui.custompost.MitoChildFragment;
import com.obvara.android.mito.plugins.ui.custompost.PagesPostFragment;
import com.obvara.android.mito.settings.facebook.GetPermissionsActivity;
import com.obvara.android.mito.ui.MitoAnimationHelper;
import com.obvara.android.mito.util.OnDoneListener;
import com.obvara.android.mito.webservice.WSHelper;
import com.obvara.mito.R;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own loader callback, so each request restarts a loader keyed by a Loaders
 * ordinal, and every response arrives in onLoadFinished.
 */
public class SelectPageFragment extends MitoChildFragment implements LoaderManager.LoaderCallbacks<ObvaraResponse> {

    //region ----------------------------- FIELDS --------------------------------------------------

    public static final String SELECTED_ACCOUNT = "selectedAccount";
    public static final String ACTIVE_USER = "activeUser";
    /**
     * Top-level key of the LOAD_PAGES response; its object holds one entry per network kind.
     */
    public static final String NETWORKS = "networks";
    /**
     * Key of the page array inside a network entry for every kind except "linkedin" (see
     * getJsonArrayKey).
     */
    public static final String PAGES = "pages";

    /**
     * Argument keys written by newInstance and read back in onCreateView; KIND is also put into
     * the settings result intent.
     */
    private static final String KIND = "kind";
    private static final String TITLE = "title";
    private static final String FROM_SETTINGS = "from_settings";

    /**
     * Request code matched in onActivityResult to recognise the return from
     * GetPermissionsActivity.
     */
    private final int REQUEST_CODE_GET_PERMISSIONS = 644;
    /**
     * Scope key whose value must equal 1 in the HAS_PERMISSION response for the permission to
     * count as granted.
     */
    private final String MANAGE_PAGES = "manage_pages";

    /**
     * Starts false on each new instance and becomes true only after a HAS_PERMISSION response
     * grants the page scope; requestPermissions resets it. While it is false, loads and refreshes
     * for "facebook" run the permission check instead of loading pages.
     */
    boolean hasPermission =false;

    private String mKind;
    private String mTitle;
    private boolean mFromSettings;
    private PagesAdapter pagesAdapter;
    private JSONArray pages;
    private ListView pagesListView;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Id of the page currently active on the server. It is taken from the plugin in onCreateView
     * and replaced after a successful CHANGE_PAGE, and LOAD_PAGES marks the row with this id as
     * selected. It is null when the plugin has no selected page yet.
     */
    private String mSelectedPageID;
    /**
     * Both are cleared at the start of every LOAD_PAGES parse and filled only when the network
     * entry carries an error.
     */
    private String callToAction;
    private String callToUrl;

    /**
     * Key of the page array for "linkedin", followed by the id, name and logo keys read from each
     * page object.
     */
    private final String COMPANIES = "companies";
    private final String ID = "id";
    private final String NAME = "name";
    private final String LOGO = "logo";

    /**
     * Keys read from the error action block of LOAD_PAGES and from the HAS_PERMISSION response;
     * BROWSE is the call_to_action value that opens the browser dialog.
     */
    private final String BROWSE = "browse";
    private final String ERROR = "error";
    private final String ACTION = "action";
    private final String CALL_TO_MESSAGE = "call_to_message";
    private final String CALL_TO_ACTION = "call_to_action";
    private final String CALL_TO_URL = "call_to_url";
    private final String NETWORK = "network";
    private final String PERMS = "perms";
    private final String SCOPE = "scope";

    //endregion

    //region ----------------------------- CONSTRUCTOR ---------------------------------------------

    public SelectPageFragment() {
        super();
    }

    /**
     * Kind, title and mode go into the arguments bundle, which the framework restores when it
     * re-creates the fragment; visibility is set directly on the instance instead.
     */
    public static SelectPageFragment newInstance(String kind, String title, boolean fromSettings,
                                                 boolean isVisible){

        // Instantiate the fragment
        SelectPageFragment mFragment = new SelectPageFragment();
        mFragment.setVisible(isVisible);

        // Set the fragment's arguments
        Bundle arguments = new Bundle();
        arguments.putString(KIND, kind);
        arguments.putString(TITLE, title);
        arguments.putBoolean(FROM_SETTINGS, fromSettings);
        mFragment.setArguments(arguments);

        return mFragment;
    }

    //endregion

    //region ----------------------------- SUPER METHODS -------------------------------------------

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState){
        View rootView = inflater.inflate(R.layout.pages_fragment, container, false);

        // getArguments() is dereferenced without a check, so the fragment has to be built through
        // newInstance for these reads to succeed.
        mKind = getArguments().getString(KIND);
        mTitle = getArguments().getString(TITLE);
        mFromSettings = getArguments().getBoolean(FROM_SETTINGS);

        MitoPlugin plugin = MitoEngine.getInstance(getActivity()).
                getPluginByKind(mKind);

        // Reads the page already chosen on the plugin, if any, so the list can highlight that row
        // once LOAD_PAGES returns.
        Page selectedPage = plugin.getPagesPlugin().getSelectedPage();

        if(selectedPage != null){
            mSelectedPageID =  selectedPage.getPageId();
        }

        pagesListView = (ListView) rootView.findViewById(R.id.availablePages);
        pagesAdapter = new PagesAdapter(getActivity(), mKind);

        // The title header takes list position 0, which is why the item click listener subtracts
        // one from every position.
        View headerFrame = getActivity().getLayoutInflater().inflate(R.layout.list_title,
                pagesListView,false);
        TextView headerTitle = (TextView) headerFrame.findViewById(R.id.title);
        headerTitle.setText(mTitle);
        pagesListView.addHeaderView(headerFrame);
        pagesListView.setAdapter(pagesAdapter);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        // This runs before onActivityCreated starts any loader, so refreshLayout is already set
        // when onLoadFinished calls setRefreshing.
        setupPullToRefresh();

        // Outside settings, the refresh area gets a fixed height from custom_child_fragment_height
        // instead of the height given in its layout.
        if(!mFromSettings){
            refreshLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    (int) getResources().getDimension(R.dimen.custom_child_fragment_height)));
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);

        // The permission check comes first for "facebook" only; other kinds, or a "facebook"
        // fragment whose flag is already true, load pages directly.
        if ("facebook".equals(mKind) && !hasPermission) {
            doHasPermissionsRequest();
        } else {
            loadPages();
        }
    }

    //endregion

    //region ----------------------------- GETTERS/SETTERS -----------------------------------------

    public PagesAdapter getPagesAdapter(){
        return pagesAdapter;
    }

    //endregion

    //region ----------------------------- CLASS METHODS -------------------------------------------

    protected void loadPages(){
        // The request carries the access token, the locale string, the kind and the plugin's
        // logged-in user id. restartLoader drops any running LOAD_PAGES request and starts again
        // with the new bundle, so repeated refreshes never stack up.
        Locale locale = getResources().getConfiguration().locale;
        AuthenticationManager authManager = AuthenticationManagerFactory.
                getAuthenticationManager(this.getActivity());
        MitoPlugin plugin = MitoEngine.getInstance(getActivity()).getPluginByKind(mKind);
        String token = authManager.getAccessToken();

        Bundle pagesRequest = WSHelper.getNetworkPagesRequest(token,locale.toString(),mKind,
                plugin.getLoggedInUserId());

        getLoaderManager().restartLoader(Loaders.LOAD_PAGES.ordinal(), pagesRequest, this);
    }

    protected void requestPermissions() {
        // Clearing the flag makes later refreshes check permission again. onActivityResult reloads
        // pages on RESULT_OK without setting the flag, so the first refresh after a grant still
        // queries HAS_PERMISSION.
        hasPermission = false;
        Intent getPermissionIntent = new Intent(getActivity(), GetPermissionsActivity.class);
        getPermissionIntent.putExtra(NETWORK, mKind);
        startActivityForResult(getPermissionIntent, REQUEST_CODE_GET_PERMISSIONS);
        MitoAnimationHelper.slideIn(getActivity());
    }

    /**
     * The selected Page has be notified to the server, only at this point did the change take place
     * and we can only inform the new data
     */
    protected void onDoneAction() {
        // Runs only after the adapter reports a changed selection. If the adapter still has no
        // selected account, the state and raw pages are logged to Crashlytics and no request is
        // sent.
        Account account = pagesAdapter.getSelectedAccount();

        if (account == null) {
            Crashlytics.log("No selected account for: " + mKind +
                    " Pages: " + pages);
        } else {
            Locale locale = getResources().getConfiguration().locale;
            AuthenticationManager authManager = AuthenticationManagerFactory.
                    getAuthenticationManager(this.getActivity());
            String token = authManager.getAccessToken();
            MitoPlugin plugin = MitoEngine.getInstance(getActivity()).getPluginByKind(mKind);
            // isFirst tells the server whether this is the plugin's first page choice; it is true
            // when getSelectedPage returns null.
            boolean isFirst = plugin.getPagesPlugin().getSelectedPage() == null;

            Bundle request = WSHelper.getChangeActivePageRequest(token, locale.toString(), mKind,
                    account.getAccountID(), plugin.getLoggedInUserId(), isFirst);
            getLoaderManager().restartLoader(Loaders.CHANGE_PAGE.ordinal(), request, this);
        }
    }

    /**
     * Asks the server whether the logged-in user has already granted the needed scope; the
     * HAS_PERMISSION branch of onLoadFinished handles the answer.
     */
    private void doHasPermissionsRequest() {
            Locale locale = getResources().getConfiguration().locale;
            AuthenticationManager authManager = AuthenticationManagerFactory
                    .getAuthenticationManager(this.getActivity());
            String token = authManager.getAccessToken();
            MitoPlugin facebookPlugin = MitoEngine.getInstance(getActivity())
                    .getPluginByKind(mKind);

            Bundle hasPermissionsRequest = WSHelper.getHasPermissionRequest(token, locale.toString(),
                    mKind, facebookPlugin.getLoggedInUserId());

            getLoaderManager().restartLoader(Loaders.HAS_PERMISSION.ordinal(), hasPermissionsRequest, this);
        }


    /**
     * Apply the methods for implementing the Refresh action
     */
    protected void setupPullToRefresh() {
        // Does nothing before the view exists. The listener repeats the same permission-or-load
        // choice made in onActivityCreated.
        if (getView() != null) {
            refreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.refreshPages);
            refreshLayout.setColorSchemeColors(Color.BLUE, Color.WHITE,
                    Color.BLUE, Color.WHITE);

            refreshLayout.setOnRefreshListener(onRefreshListener);
        }
    }

    //endregion

    //region ----------------------------- LISTENERS -----------------------------------------------

    protected AdapterView.OnItemClickListener onItemClickListener
            = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions count the header row, so position 0 (the header) and positions past the
            // last page are ignored; for example, tapping position 1 picks adapter item 0.
            if (position - 1 < 0 || position - 1 >= pagesAdapter.getCount()) {
                return;
            }
            final Account account = (Account) pagesAdapter.getItem(position - 1);

            // Tapping the row that is already selected does nothing.
            if (!account.isSelected()) {
                MitoUserPreferencesDatabase mitoUserPreferencesDatabase =
                        new MitoUserPreferencesDatabase(getActivity());

                // For pro accounts the adapter switches the account at once through updateAccount,
                // and nothing further is sent from here. Other accounts go through the adapter's
                // change policy, which reports through OnDoneListener whether the change went
                // ahead.
                if (mitoUserPreferencesDatabase.isProaccount()) {
                    pagesAdapter.updateAccount(account);
                } else {
                    pagesAdapter.manageChangeAccountPolicy(account, new OnDoneListener() {
                        @Override
                        public void onDone(boolean hasChanged) {
                            if (hasChanged) {
                                // In settings mode the activity handles the change. Otherwise the
                                // parent post fragment is told first, and then onDoneAction
                                // notifies the server.
                                if (mFromSettings) {
                                    ((ChangePageActivity) getActivity()).onChange();
                                } else {
                                    Fragment parent = getParentFragment();
                                    if (parent instanceof PagesPostFragment) {
                                        ((PagesPostFragment) parent).onPageChanged();
                                    }
                                    onDoneAction();
                                }
                            }
                        }
                    });
                }
            }
        }
    };

    private SwipeRefreshLayout.OnRefreshListener onRefreshListener
            = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if ("facebook".equals(mKind) && !hasPermission) {
                doHasPermissionsRequest();
            } else {
                loadPages();
            }
        }
    };

    //endregion

    //region ----------------------------- LOADERS -------------------------------------------------

    public enum Loaders {
        /**
         * The ordinals serve as loader ids in restartLoader and in onLoadFinished, so reordering
         * the constants changes which id maps to which request.
         */
        LOAD_PAGES,
        CHANGE_PAGE,
        HAS_PERMISSION
    }

    @Override
    public Loader<ObvaraResponse> onCreateLoader(int id, Bundle arguments) {
        // Every new loader shows progress: in settings mode a cancelable indicator whose cancel
        // finishes the activity, otherwise the inline progress bar if the view exists.
        if (mFromSettings) {
            activityIndicator.setCancelable(true);
            activityIndicator.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    getActivity().finish();
                }
            });
            activityIndicator.show();
        } else {
            if (getView() != null) {
                getView().findViewById(R.id.progressBarPages).setVisibility(View.VISIBLE);
            }
        }

        Loader<ObvaraResponse> loader = null;
        // The WSHelper bundle has to carry the target uri and params under these keys; without the
        // uri key no loader is built and null is returned. Every request is sent as a POST.
        if (arguments != null && arguments.containsKey(
                "com.obvara.android.arg.uri")) {
            Uri uri = arguments.getParcelable("com.obvara.android.arg.uri");
            Bundle params = arguments.getParcelable("com.obvara.android.arg.params");
            loader = new HttpLoader(getActivity(), HttpLoader.HTTPVerb.POST, uri,
                    params);
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<ObvaraResponse> loader, ObvaraResponse response) {
        // Progress UI and the refresh spinner are cleared for every finished request, including
        // ones that did not return HTTP 200.
        if (mFromSettings) {
            activityIndicator.hide();
        } else {
            if (getView() != null) {
                getView().findViewById(R.id.progressBarPages).setVisibility(View.GONE);
            }
        }

        refreshLayout.setRefreshing(false);

        // Responses with any other status code change nothing beyond clearing the progress UI.
        if (response.getCode() == HttpURLConnection.HTTP_OK) {
            if (loader.getId() == Loaders.CHANGE_PAGE.ordinal()) {

                try {
                    // The raw CHANGE_PAGE response is broadcast for this kind. A parse failure is
                    // logged, but the local selection below is still updated.
                    MitoBroadcastSender.sendUpdatePagesInfoBroadcast(getActivity(),
                            new JSONObject(response.getData()), mKind);
                } catch (JSONException e) {
                    Log.e("OBVARA ANDROID ", "Caught Exception", e);
                    Crashlytics.logException(e);
                }

                // The adapter's selected account becomes the new reference id, so a later
                // LOAD_PAGES highlights it.
                Account changedAccount = pagesAdapter.getSelectedAccount();
                if (changedAccount != null) {
                    mSelectedPageID = changedAccount.getAccountID();
                }

                if (mFromSettings) {
                    // In settings mode the chosen Account and the kind are handed to
                    // ChangePageActivity as result data.
                    Intent data = new Intent();
                    data.putExtra(SELECTED_ACCOUNT, pagesAdapter.getSelectedAccount());
                    data.putExtra(KIND, mKind);
                    ((ChangePageActivity) getActivity()).setResult(data);
                }
            } else if (loader.getId() == Loaders.LOAD_PAGES.ordinal()) {

                try {
                    JSONObject jsonData = new JSONObject(response.getData());
                    // Expected shape: networks.<kind> holds either a page array (under "pages", or
                    // "companies" for "linkedin") of objects with id, name and logo, or an error
                    // together with an action object holding call_to_message, call_to_action and
                    // call_to_url.
                    JSONObject networks = (JSONObject) jsonData.get(NETWORKS);

                    JSONObject networkData = (JSONObject) networks.get(mKind);

                    String callToMessage = null;
                    callToAction = null;
                    callToUrl = null;

                    if (!networkData.has(ERROR)) {
                        pages = networkData.getJSONArray(getJsonArrayKey());
                    } else {
                        pages = null;
                        JSONObject action = (JSONObject) networkData.get(ACTION);
                        callToMessage = action.getString(CALL_TO_MESSAGE);
                        callToAction = action.getString(CALL_TO_ACTION);
                        callToUrl = action.getString(CALL_TO_URL);
                    }

                    if (pages != null) {
                        List<Account> accounts = new ArrayList<>();
                        Account selectedAccount = null;

                        // Each page becomes an Account. Only a page whose id equals
                        // mSelectedPageID is marked selected and kept as the original selection;
                        // with no match, or a null id, the original selection is null.
                        for (int i = 0; i < pages.length(); i++) {
                            JSONObject page = (JSONObject) pages.get(i);

                            Account account = new Account();
                            account.setAccountID(page.getString(ID));
                            account.setUsername(page.getString(NAME));
                            account.setImageUrl(page.getString(LOGO));

                            if (mSelectedPageID != null && mSelectedPageID.equals(page.getString(ID))) {
                                selectedAccount = account;
                                account.setSelected(true);
                            }

                            accounts.add(account);
                        }

                        pagesAdapter.setAccounts(accounts);
                        pagesAdapter.setOriginalSelection(selectedAccount);

                        // Called only after the adapter has received both the accounts and the
                        // original selection.
                        if (mFromSettings) {
                            ((ChangePageActivity) getActivity()).setInitialAccount();
                        }

                        // Row clicks are wired only after a page list has arrived, so taps before
                        // the first successful load do nothing.
                        pagesListView.setOnItemClickListener(onItemClickListener);
                    } else {
                        // A call_to_action of "browse" opens a dialog offering call_to_url; any
                        // other error with a message shows call_to_message as a long toast; with
                        // no message nothing is shown.
                        if (callToAction != null && callToAction.equals(BROWSE)) {
                            doCallToBrowserAction(callToUrl, callToMessage);
                        } else if (callToMessage != null) {
                            Toast.makeText(getActivity(), callToMessage, Toast.LENGTH_LONG).show();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }
            } else if (loader.getId() == Loaders.HAS_PERMISSION.ordinal()) {
                try {
                    JSONObject jsonData = new JSONObject(response.getData());

                    // Permission counts only when perms is true and scope.manage_pages equals 1.
                    // Any other shape, for example perms true with no scope, opens
                    // GetPermissionsActivity.
                    if (jsonData.has(PERMS) && jsonData.getBoolean(PERMS)) {
                        if (jsonData.has(SCOPE)) {
                            JSONObject scopeJsonObject = jsonData.getJSONObject(SCOPE);

                            if (scopeJsonObject.has(MANAGE_PAGES) && scopeJsonObject.getInt(MANAGE_PAGES) == 1) {
                                hasPermission = true;
                                loadPages();
                            } else {
                                requestPermissions();
                            }
                        } else {
                            requestPermissions();
                        }
                    } else {
                        requestPermissions();
                    }

                } catch (JSONException e) {
                    // A malformed response is only logged: no page load and no permission request
                    // follow, and the flag stays as it was.
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }
            }
        }
    }

    /**
     * Results are copied into fields and the adapter as they arrive, so there is nothing to
     * release here.
     */
    @Override
    public void onLoaderReset(Loader<ObvaraResponse> loader) {
    }

    //endregion

    //region ----------------------------- HELPERS -------------------------------------------------

    private void doCallToBrowserAction(final String url, String message) {
        Context context;

        // The dialog theme depends on the platform level: a Holo light dialog from Honeycomb on,
        // the plain light no-title theme before that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            context = new ContextThemeWrapper(getActivity(),
                    android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        } else {
            context = new ContextThemeWrapper(getActivity(),
                    android.R.style.Theme_Light_NoTitleBar);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setCancelable(true).
                setTitle(R.string.help).
                setMessage(message).
                setPositiveButton(R.string.go, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Go opens the server-supplied URL with ACTION_VIEW; Cancel and the back
                        // key just dismiss the dialog.
                        Intent intentGoToUrl = new Intent(Intent.ACTION_VIEW);
                        intentGoToUrl.setData(Uri.parse(url));
                        startActivity(intentGoToUrl);
                    }
                }).
                setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).show();
    }

    private String getJsonArrayKey() {
        String key;

        // "linkedin" responses list companies; every other kind lists pages.
        if (mKind.equals("linkedin")) {
            key = COMPANIES;
        } else {
            key = PAGES;
        }

        return key;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return from GetPermissionsActivity reloads pages; any other result
        // leaves the list as it was.
        if (requestCode == REQUEST_CODE_GET_PERMISSIONS) {
            if (resultCode == Activity.RESULT_OK) {
                loadPages();
            }
        }
    }

    //endregion

    @Override
    public int getButtonID() {
        return R.id.buttonPages;
    }

}
