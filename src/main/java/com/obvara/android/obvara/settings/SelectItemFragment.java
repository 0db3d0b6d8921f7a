/*
 * Lists the pages under one social account, lets the user switch each one on or off, and sends
 * each change to the server through HTTP loaders. onCreate resolves the account and the group
 * whose billing plan sets the limits. onCreateView builds the list with an optional title header.
 * Item clicks check the plan limits before calling activatePage or deactivatePage, and each of
 * those restarts a loader keyed by a Loaders ordinal. onLoadFinished routes each response by
 * loader id to the abstract callbacks, which subclasses implement along with onRefresh.
 */
package com.obvara.android.obvara.settings;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.obvara.android.obvara.MitoEngine;
import com.obvara.android.obvara.R;
import com.obvara.android.obvara.UserProfileManager;
import com.obvara.android.obvara.api.RequestsHelper;
import com.obvara.android.obvara.authentication.AuthenticationManager;
import com.obvara.android.obvara.authentication.AuthenticationManagerFactory;
import com.obvara.android.obvara.dao.GroupsDAO;
import com.obvara.android.obvara.dao.SocialAccountsDAO;
import com.obvara.android.obvara.helpers.UserResponseManager;
import com.obvara.android.obvara.http.HttpLoader;
import com.obvara.android.obvara.http.HttpResponse;
import com.obvara.android.obvara.model.ObvaraPlan;
import com.obvara.android.obvara.model.Group;
import com.obvara.android.obvara.model.SimpleCheckeableItem;
import com.obvara.android.obvara.model.socialaccounts.SocialAccount;
import com.obvara.android.obvara.plugins.ui.custompost.MitoChildFragment;
import com.obvara.android.obvara.ui.MitoAnimationHelper;
import com.obvara.android.obvara.util.DialogUtils;
import com.obvara.android.obvara.widgets.SocialAccountContainer;
import com.obvara.android.obvara.widgets.android.ExpandableListView;
import com.facebook.login.LoginManager;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment to show user pages in order to manage them
 *
 */

public abstract class SelectItemFragment extends MitoChildFragment
                                   implements LoaderManager.LoaderCallbacks<HttpResponse>, SocialAccountContainer {


    public static final String PAGES = "pages";

    /**
     * Loader ids are these constants' ordinals, so reordering them changes the ids that
     * onCreateLoader and onLoadFinished compare against; LOGIN_WITH_TOKEN_LOADER_ID is configured
     * like REQUEST_PAGES when its loader is created.
     */
    public enum Loaders {
        REQUEST_PAGES,
        ACTIVATE,
        DEACTIVATE,
        HAS_PERMISSION,
        LOGIN_WITH_TOKEN_LOADER_ID
    }

    /**
     * Argument keys read in onCreate; a missing TITLE leaves no list header and a missing
     * FROM_SETTINGS reads as false.
     */
    protected static final String TITLE = "title";
    protected static final String FROM_SETTINGS = "from_settings";
    /**
     * Keys of the optional "action" object in a pages response; BROWSE is the call_to_action value
     * that opens the browser dialog instead of a toast.
     */
    private final String BROWSE = "browse";
    private final String ACTION = "action";
    private final String CALL_TO_MESSAGE = "call_to_message";
    private final String CALL_TO_ACTION = "call_to_action";
    private final String CALL_TO_URL =  "call_to_url";
    /**
     * Overwritten from each pages response that carries an action object.
     */
    private String callToAction;
    private String callToUrl;

    protected ListView pagesListView;
    protected SimpleCheckeableItemAdapter pagesAdapter;
    private String mTitle;
    protected boolean mFromSettings;

    protected SocialAccountsDAO socialAccountsDAO;
    protected SocialAccount mSocialAccount;
    /**
     * The organization of this group supplies the billing plan, and the group id is the key for
     * the channel counts checked before activation.
     */
    protected Group selectedGroup;
    /**
     * Stays null when setupPullToRefresh is skipped or finds no view, so every use below checks
     * for null first.
     */
    private SwipeRefreshLayout refreshLayout;

    /**
     * Asks MitoEngine for the plugin of the account's network and returns the kind of its pages
     * plugin; this is the key for the per-network count and for the one-page minimum. It needs
     * mSocialAccount, which is set in onCreate.
     */
    protected String getItemKind() {
        MitoEngine engine = MitoEngine.getInstance(listener);
        return engine.getPluginByKind(mSocialAccount.getKind()).getPagesPlugin().kind();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() must be non-null here, or onCreate throws.
        mTitle = getArguments().getString(TITLE);
        mFromSettings = getArguments().getBoolean(FROM_SETTINGS);

        socialAccountsDAO = new SocialAccountsDAO(listener);
        mSocialAccount = getSocialAccount();

        final Group currentGroup = UserProfileManager.getInstance(getActivity()).getCurrentProfile().getGroup();
        // The current profile's group object is reused only when it is a default group and is also
        // the account's group; in every other case the group is loaded by the account's group id.
        if(currentGroup.isADefaultGroup() && mSocialAccount.getGroupID().equals(currentGroup.getGroupID()))
            selectedGroup = currentGroup;
        else {
            GroupsDAO groupsDAO = new GroupsDAO(listener);
            Group group= groupsDAO.getGroupByID(mSocialAccount.getGroupID());
            selectedGroup = group;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.pages_fragment, container, false);
        // The layout's list must be an ExpandableListView because of the cast on the next line.
        pagesListView = (ListView) rootView.findViewById(R.id.availablePages);

        ((ExpandableListView) pagesListView).setExpanded(true);

        pagesListView.setOnItemClickListener(onItemClickListener);
        pagesAdapter = new SimpleCheckeableItemAdapter(getActivity());

        // The header is added before setAdapter, and the click handler subtracts
        // getHeaderViewsCount so that row positions map to adapter indexes.
        if (!TextUtils.isEmpty(mTitle)) {
            View header = getActivity().getLayoutInflater().inflate(R.layout.list_title, pagesListView, false);
            ((TextView) header.findViewById(R.id.title)).setText(mTitle);
            pagesListView.addHeaderView(header);
        }

        pagesListView.setAdapter(pagesAdapter);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The tumblr and pinterest kinds get no pull-to-refresh, so refreshLayout stays null and
        // the spinner steps in the loader callbacks are skipped.
        if(!"tumblr".equals(mSocialAccount.getKind()) && !"pinterest".equals(mSocialAccount.getKind())) {
            setupPullToRefresh();
        }

        // Outside settings, the refresh container's layout params are replaced with RelativeLayout
        // params of full width and a fixed height taken from a dimension resource.
        if(!mFromSettings){
             view.findViewById(R.id.refreshPages).setLayoutParams (new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    (int) getResources().getDimension(R.dimen.custom_child_fragment_height)));

        }
    }

    public SimpleCheckeableItemAdapter getPagesAdapter() {
        return pagesAdapter;
    }

    /**
     * Called when the pull-to-refresh gesture fires, through onRefreshListener.
     */
    protected abstract void onRefresh();

    /**
     * Empty by default, so subclasses override it only if they need it.
     */
    protected void onItemsLoaded() {
    }

    /**
     * Builds the pages request from the signed-in user, the current profile's organization and the
     * account's kind and id. restartLoader drops any earlier REQUEST_PAGES load, so only the
     * newest result reaches onLoadFinished. The Facebook SDK session is then logged out.
     */
    public void requestPages() {

        AuthenticationManager authenticationManager = AuthenticationManagerFactory.getAuthenticationManager(getActivity());
        Bundle args = RequestsHelper.getPagesRequest(authenticationManager.getAccessToken(),
                                               authenticationManager.getUserID(),
                                               UserProfileManager.getInstance(getActivity()).getCurrentProfile().getOrganizationID(),
                                               mSocialAccount.getKind(), mSocialAccount.getId());

        getLoaderManager().restartLoader(Loaders.REQUEST_PAGES.ordinal(), args, this);
        LoginManager.getInstance().logOut();
    }

    /**
     * The locale's toString form, for example "en_US", goes with the request. The id is the tapped
     * adapter item's id, and the response comes back through the ACTIVATE branch of
     * onLoadFinished.
     */
    protected void activatePage(final String id) {

        Locale locale = getResources().getConfiguration().locale;

        AuthenticationManager authenticationManager = AuthenticationManagerFactory.getAuthenticationManager(getActivity());
        String accessToken = authenticationManager.getAccessToken();
        String userID = authenticationManager.getUserID();
        String organizationID = UserProfileManager.getInstance(getActivity()).getCurrentProfile().getOrganizationID();

        Bundle args = RequestsHelper.getActiveAccountRequest(accessToken, locale.toString(),
                                                             mSocialAccount.getKind(), mSocialAccount.getId(),
                                                    id, userID, organizationID);


        getLoaderManager().restartLoader(Loaders.ACTIVATE.ordinal(), args, this);

    }

    /**
     * Mirrors activatePage with the DEACTIVATE loader id; both responses share one branch in
     * onLoadFinished.
     */
    protected void deactivatePage(String id) {

        Locale locale = getResources().getConfiguration().locale;

        AuthenticationManager authenticationManager = AuthenticationManagerFactory.getAuthenticationManager(getActivity());
        String accessToken = authenticationManager.getAccessToken();
        String userID = authenticationManager.getUserID();
        String organizationID = UserProfileManager.getInstance(getActivity()).getCurrentProfile().getOrganizationID();

        Bundle args = RequestsHelper.getDeactiveAccountRequest(accessToken, locale.toString(),
                                                               mSocialAccount.getKind(), mSocialAccount.getId(),
                                                     id, userID, organizationID);

        getLoaderManager().restartLoader(Loaders.DEACTIVATE.ordinal(), args, this);

    }

    /**
     * Receives the parsed pages response only when it has no "action" object.
     */
    protected abstract void onPagesRequestResponse(JSONObject responseData);

    /**
     * Receives the raw body after UserResponseManager has processed it; a JSONException thrown
     * here makes onLoadFinished call listener.finish().
     */
    protected abstract void onActivateResponse(String data) throws JSONException;

    /**
     * Does nothing when the fragment has no view yet. The four colours alternate in the spinner.
     */
    protected void setupPullToRefresh() {
        if(getView() != null) {
            refreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.refreshPages);
            refreshLayout.setColorSchemeColors(Color.BLUE, Color.WHITE, Color.BLUE, Color.WHITE);
            refreshLayout.setOnRefreshListener(onRefreshListener);
        }
    }

    /**
     * Cancelling the loading display of an activate or deactivate request finishes the whole
     * activity, not just this fragment.
     */
    private DialogInterface.OnCancelListener onCancelRequestListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
          getActivity().finish();
        }
    };

    protected AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


            // With one title header, tapping the first page row (position 1) gives adapter index
            // 0, and tapping the header gives -1, which returns early.
            position -= pagesListView.getHeaderViewsCount();

            // Check if position is the header
            if (position < 0 || position >= pagesAdapter.getCount())
                return;

            final SimpleCheckeableItem item = (SimpleCheckeableItem) pagesAdapter.getItem(position);

            // The per-network limit is checked before the total. For example, with max 10 and
            // maxPerNetwork 3: a group with 3 channels of this kind gets the per-network dialog
            // even at a total of 5; 2 of this kind with a total of 10 gets the plan-limit dialog;
            // 2 with a total of 9 activates at once.
            String kind = getItemKind();
            ObvaraPlan billingPlan = selectedGroup.getOrganization().getBillingPlan();
            int max = billingPlan.getMaxAccounts();
            int maxPerNetwork = billingPlan.getMaxAccountsPerNetwork();

            if(!item.isSelected()) {
                int totalCount = socialAccountsDAO.getGroupChannelsCount(selectedGroup.getGroupID());
                int kindCount = socialAccountsDAO.getGroupChannelsCountByKind(selectedGroup.getGroupID(), kind );

                if ( kindCount >= maxPerNetwork) {
                        // On Done, the dialog passes the currently selected item and then the
                        // tapped item to updateItem, and sends an activate request only for the
                        // tapped page.
                        DialogUtils.showDialogCancelDone(listener, getString(R.string.activate_page),
                                getString(R.string.max_pages_per_network_reached, pagesAdapter.getSelectedItem().getName()),
                                R.string.activate,
                                R.string.cancel,
                                new DialogUtils.OnDoneClickListener() {

                                    @Override
                                    public void onClickDoneDialog() {
                                        pagesAdapter.updateItem(pagesAdapter.getSelectedItem());
                                        pagesAdapter.updateItem(item);
                                        activatePage(item.getId());
                                    }
                                },
                                new DialogUtils.OnCancelClickListener() {

                                    @Override
                                    public void onClickCancelDialog() {

                                    }
                                });
                }
                else if(totalCount < max) {
                    // The adapter is updated before the request is sent, so the row changes
                    // without waiting for the response.
                    pagesAdapter.updateItem(item);
                    activatePage(item.getId());
                }
                else {
                    // The group's owner gets an upgrade button that starts the subscription
                    // purchase screen with a slide-in animation; other members get a Done button
                    // that does nothing.
                    if(selectedGroup.itsMine()){
                        DialogUtils.showDialogOk(listener, getString(R.string.plan_limit_reached),
                                getString(R.string.plan_channel_limit_reached),
                                R.string.upgrade_your_account,
                                new DialogUtils.OnOkClickListener() {
                                    @Override
                                    public void onOnClickDialog() {
                                        AuthenticationManagerFactory.getAuthenticationManager(
                                                getActivity()).startBuySubscriptionActivity(
                                                getActivity());
                                        MitoAnimationHelper.slideInFromBottom(getActivity());
                                    }
                                }, true);
                    }else{
                        DialogUtils.showDialogOk(listener, getString(R.string.plan_limit_reached),
                                getString(R.string.contact_admin),
                                R.string.done,
                                new DialogUtils.OnOkClickListener() {
                                    @Override
                                    public void onOnClickDialog() {

                                    }
                                }, true);
                    }
                }
            }
            else{
                //Tumblr and Pinterest must keep at least one page selected.
                if("tumblr".equals(kind) || "pinterest".equals(kind)){
                    // When only one page is still selected, the tap is ignored without any
                    // message, so these kinds always keep at least one page.
                    if(pagesAdapter.getSelectedItemCount() > 1){
                        pagesAdapter.updateItem(item);
                        deactivatePage(item.getId());
                    }
                }
                else{
                    // Other kinds may deselect every page.
                    pagesAdapter.updateItem(item);
                    deactivatePage(item.getId());
                }
            }
        }

    };

    @Override
    public int getButtonID() {
        // Tells MitoChildFragment which button this child fragment belongs to.
        return R.id.buttonPages;
    }

    @Override
    public Loader<HttpResponse> onCreateLoader(int id, Bundle args) {
        // Args without the uri key give a null loader. Pages and token-login loads turn off
        // HttpLoader's own loading display and use the swipe spinner if it exists. Activate and
        // deactivate loads use a cancellable loading display that finishes the activity when
        // cancelled.
        if (args != null && args.containsKey("com.obvara.android.arg.uri")) {
            HttpLoader httpLoader = new HttpLoader(getActivity(), args);
            if (id == Loaders.REQUEST_PAGES.ordinal() ||  id == Loaders.LOGIN_WITH_TOKEN_LOADER_ID.ordinal() ) {
                httpLoader.setLoadingEnabled(false);
                if(refreshLayout != null)
                    refreshLayout.setRefreshing(true);
            }
            else {
                httpLoader.setCancelableRequestLoading(true);
                httpLoader.setOnCancelRequestListener(onCancelRequestListener);
            }

            return httpLoader;
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<HttpResponse> loader, HttpResponse httpResponse) {

        // The grey background is hidden only when the spinner was running, which onCreateLoader
        // sets up for pages loads.
        if(refreshLayout != null) {
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
                if(getView() != null) {
                    View greyView = getView().findViewById(R.id.greyBackground);
                    greyView.setVisibility(View.GONE);
                }
            }
        }
        final String responseBody = httpResponse.getData();
        // Responses with any code other than 200 are dropped without feedback in both branches.
        if (loader.getId() == Loaders.ACTIVATE.ordinal() || loader.getId() == Loaders.DEACTIVATE.ordinal()) {

            if (httpResponse.getCode() == 200) {
                try {
                    // User information is applied before the subclass callback. A JSON error from
                    // either call finishes the host through listener and is logged to Crashlytics.
                    UserResponseManager.getInstance(getActivity()).handleObvaraUserInformationResponse(responseBody);
                    onActivateResponse(responseBody);

                } catch (JSONException e) {
                    listener.finish();
                    Log.e("OBVARA ANDROID ", "Caught Exception", e);
                    Crashlytics.getInstance().core.logException(e);
                }
            }

        } else if (loader.getId() == Loaders.REQUEST_PAGES.ordinal()) {
            if (httpResponse.getCode() == 200) {
                try {
                    JSONObject jsonObject = new JSONObject(responseBody);

                    // An action object replaces normal handling, so onPagesRequestResponse is not
                    // called for that response. A call_to_action of "browse" shows the browser
                    // dialog with the URL; any other value shows the message as a long toast.
                    JSONObject jsonObjectAction = jsonObject.has(ACTION) ? jsonObject.getJSONObject(ACTION) : null;
                    if (jsonObjectAction != null) {
                        String callToMessage = jsonObjectAction.optString(CALL_TO_MESSAGE);
                        callToAction = jsonObjectAction.optString(CALL_TO_ACTION);
                        callToUrl = jsonObjectAction.optString(CALL_TO_URL);

                        if (callToAction != null && callToAction.equals(BROWSE)) {
                            doCallToBrowserAction(callToUrl, callToMessage);
                        } else {
                            if (callToMessage != null)
                                Toast.makeText(getActivity(), callToMessage, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        onPagesRequestResponse(jsonObject);
                    }

                } catch (JSONException e) {
                    // Parse errors are only logged, and the list keeps its earlier contents.
                    Log.e("OBVARA ANDROID ", "Caught Exception", e);
                    Crashlytics.getInstance().core.logException(e);
                }
            }
        }
    }

    /**
     * Done opens the URL with whatever app handles ACTION_VIEW for it; Cancel just closes the
     * dialog.
     */
    private void doCallToBrowserAction(final String url, String description) {

        DialogUtils.showDialogCancelDone(listener, getString(R.string.help),
                description, R.string.done,
                R.string.cancel, new DialogUtils.OnDoneClickListener() {
                    @Override
                    public void onClickDoneDialog() {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        startActivity(i);

                    }
                }, new DialogUtils.OnCancelClickListener() {
                    @Override
                    public void onClickCancelDialog() {

                    }
                });
    }

    @Override
    public void onLoaderReset(Loader<HttpResponse> loader) {

    }

    /**
     * The fragment's abstract onRefresh has the same name as this listener method, so the call is
     * qualified with SelectItemFragment.this.
     */
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            SelectItemFragment.this.onRefresh();
        }
    };
}
