/*
 * Runs the main compose screen: a drawer plus a paging view whose page 0 is the default post
 * editor and whose later pages each show one social account of the cached profile. Broadcasts from
 * other components can move the pager, force the pages to rebuild or delete the shared post. User
 * information is fetched through a loader and its response is parsed in a background task. On
 * success the code either opens the add-channel screen or sends one token check per account; on
 * failure it wipes the session and returns to the welcome screen. The shared PostObject and the
 * UserProfileManager profile link the pages, because pages past the first exist only while the
 * post has default text. The schedule callbacks post at once or check the group's limit first, and
 * every resume sends profile and plan attributes as push tags.
 */
package com.obvara.android.obvara;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ScrollView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.JsonObjectRequest;
import com.apptentive.android.sdk.Apptentive;
import com.bugsnag.android.Bugsnag;
import com.crashlytics.android.Crashlytics;
import com.obvara.android.obvara.api.RequestsHelper;
import com.obvara.android.obvara.authentication.AuthenticationManager;
import com.obvara.android.obvara.authentication.AuthenticationManagerFactory;
import com.obvara.android.obvara.customposts.ui.DefaultPostFragment;
import com.obvara.android.obvara.dao.GroupsDAO;
import com.obvara.android.obvara.dao.MitoBaseDAO;
import com.obvara.android.obvara.drawer.DrawerMainFragment;
import com.obvara.android.obvara.helpers.AppHelper;
import com.obvara.android.obvara.helpers.BroadcastSender;
import com.obvara.android.obvara.helpers.ObvaraAsyncTask;
import com.obvara.android.obvara.helpers.ObvaraRequestQueue;
import com.obvara.android.obvara.helpers.UserResponseManager;
import com.obvara.android.obvara.http.HttpLoader;
import com.obvara.android.obvara.http.HttpResponse;
import com.obvara.android.obvara.http.UriBuilder;
import com.obvara.android.obvara.model.Group;
import com.obvara.android.obvara.model.Organization;
import com.obvara.android.obvara.model.socialaccounts.SocialAccount;
import com.obvara.android.obvara.model.socialaccounts.SocialAccountIdentifier;
import com.obvara.android.obvara.plugins.ui.custompost.CustomPostFragment;
import com.obvara.android.obvara.post.MitoNetworkPostCustomizations;
import com.obvara.android.obvara.post.PostObject;
import com.obvara.android.obvara.profile.Profile;
import com.obvara.android.obvara.ui.MitoAnimationHelper;
import com.obvara.android.obvara.ui.WelcomeActivity;
import com.obvara.android.obvara.ui.schedule.ScheduleDateFragment;
import com.obvara.android.obvara.ui.settings.AddChannelActivity;
import com.obvara.android.obvara.ui.settings.OrganizationSettingsActivity;
import com.obvara.android.obvara.util.OnTaskCompletedListener;
import com.obvara.android.obvara.util.ViewUtils;
import com.obvara.android.obvara.widgets.OnShowFragment;
import com.obvara.android.obvara.widgets.android.CustomFragmentStatePagerAdapter;
import com.obvara.android.obvara.widgets.android.CustomViewPager;
import com.onesignal.OneSignal;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ObvaraMainActivity extends MitoActionBarActivity implements LoaderManager.LoaderCallbacks<HttpResponse>,
        OrganizationSettingsActivity.OnClickSettingsListener, PostObject.MitoPostObjectListener, ScheduleDateFragment.ScheduleDateListener {
    /**
     * Intent extra keys read in onCreate, both as booleans that default to false when absent.
     */
    public static final String SHOULD_LOAD_USER_INFORMATION = "shouldLoadUserInformation";
    public static final String SHOULD_SHOW_ADD_NETWORK = "should_show_add_network";

    private static final String DRAWER_MAIN_TAG = "drawer_main_content";
    /**
     * Always true here, so hasAnExpiredNetwork and the token verification branch of onLoadFinished
     * are both active.
     */
    private static final boolean NETWORK_TOKEN_VERIFICATION_ENABLED = true;

    /**
     * MAX_ADAPTER_SIZE bounds the page indexes tracked in shouldUpdateView and scanned in
     * deletePostObject; DEFAULT_PAGER_SIZE counts the single default page, so account pages start
     * at index 1.
     */
    public static final int MAX_ADAPTER_SIZE = 12;
    public static final int DEFAULT_PAGER_SIZE = 1;
    /**
     * Index of the default post page; the drawer is unlocked only while the pager shows this
     * index.
     */
    private final int defaultFragmentPosition = 0;
    /**
     * True when the launch intent carried a widgetAction; cleared by hasWidgetActionCompose and by
     * most back presses.
     */
    private boolean didComeFromWidget;
    private String widgetAction;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private CustomViewPager mViewPager;
    private DrawerLayout mDrawerLayout;
    private boolean shouldShowAddNetworksScreen;
    /**
     * When true, setPagerEnabled keeps swiping off whatever it is asked; set only through
     * lockPager.
     */
    private boolean pagerLocked;
    private AuthenticationManager authenticationManager;
    /**
     * Set when the user information loader is created and cleared once its response is handled or
     * fails, so late-inflating post fragments can be told a request is running.
     */
    private boolean isLoadingUserInfo;
    /**
     * Per-page flags for indexes 1 to 11; true means that page's fragment still needs a refresh
     * the next time the user scrolls from page 0.
     */
    private Map<Integer, Boolean> shouldUpdateView = new HashMap<>();
    private OnViewPagerPageChangedListener onViewPagerPageChangedListener = new OnViewPagerPageChangedListener();
    /**
     * Set by a token check reply that reports an invalid token; while true, onResume reloads user
     * information.
     */
    private boolean mHasExpiredNetwork;
    /**
     * Registered in onCreate for four actions and unregistered in onDestroy; each action is
     * handled on its own branch below.
     */
    private BroadcastReceiver mainBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("toHome".equals(intent.getAction())) {
                UserProfileManager profileManager = UserProfileManager.getInstance(getInstance());
                Profile cachedProfile = profileManager.getCurrentProfile();

                // With neither extra present pos stays 0, so a plain toHome broadcast scrolls back
                // to the default page with animation.
                int pos = 0;
                String key;

                if (intent.hasExtra("pos")) {
                    pos = intent.getIntExtra("pos", pos);
                } else if (intent.hasExtra("toKey")) {
                    key = intent.getStringExtra("toKey");
                    // Resolves an account key to its pager position through the cached profile;
                    // contentChanged then rebuilds the account pages so the target page matches
                    // the current accounts.
                    pos = cachedProfile.getAccountPositionByKey(key);
                    contentChanged();
                }
                // A non-zero target jumps without animation, and only when it is not already the
                // current page. For example, pos 3 while on page 1 detaches the listener, jumps
                // and reattaches it; pos 0 always scrolls smoothly.
                if (pos != 0) {
                    if (mViewPager.getCurrentItem() != pos) {
                        // Detach the page change listener while jumping pages so it doesn't react to the jump.
                        mViewPager.removeOnPageChangeListener(onViewPagerPageChangedListener);
                        mViewPager.setCurrentItem(pos, false);
                        mViewPager.addOnPageChangeListener(onViewPagerPageChangedListener);
                    }
                } else {
                    mViewPager.setCurrentItem(pos, true);
                }
            } else if ("redraw_first_fragment".equals(intent.getAction())) {
                contentChanged();
            } else if ("delete_post_object".equals(intent.getAction())) {
                deletePostObject();
            } else if ("inflating_post_fragment_view".equals(intent.getAction()) && isLoadingUserInfo) {
                BroadcastSender.sendOnUserInfoRequestStarted(context);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Crash reporting and the engagement SDK are initialised before any view or loader work.
        Bugsnag.init(this);
        Apptentive.engage(this, "init");

        IntentFilter filter = new IntentFilter();
        filter.addAction("toHome");
        filter.addAction("redraw_first_fragment");
        filter.addAction("delete_post_object");
        filter.addAction("inflating_post_fragment_view");
        registerReceiver(mainBroadcastReceiver, filter);

        // A resource boolean forces portrait on configurations that set it; other configurations
        // keep the default orientation.
        boolean isPortraitOnly = getResources().getBoolean(R.bool.portrait_only);
        if (isPortraitOnly) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        authenticationManager = AuthenticationManagerFactory.getAuthenticationManager(getApplicationContext());

        Bundle extras = getIntent().getExtras();

        if( extras != null ){
            // Stays null when there are no extras or no widgetAction key, which makes
            // didComeFromWidget false.
            widgetAction = extras.getString("widgetAction");
        }

        didComeFromWidget = (widgetAction != null);

        setContentView(R.layout.activity_obvara_main);

        // Must follow setContentView, because setupDrawer looks up the drawer layout and adds the
        // drawer fragment into the inflated view.
        setupDrawer();

        // Create the adapter that returns the default post page and one page per social account.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = (CustomViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // The initial position is set before the listener is added, so the listener's
        // onPageSelected does not run for this first selection.
        mViewPager.setCurrentItem(defaultFragmentPosition);
        mViewPager.addOnPageChangeListener(onViewPagerPageChangedListener);
        mHasExpiredNetwork = false;

        boolean shouldLoadUserInformation = getIntent().getBooleanExtra(SHOULD_LOAD_USER_INFORMATION, false);
        shouldShowAddNetworksScreen = getIntent().getBooleanExtra(SHOULD_SHOW_ADD_NETWORK, false);

        // The engine service is started on every create.
        startService(new Intent(this, MitoEngineService.class));
        // Marks every account page as needing a refresh on first scroll.
        restartShouldUpdateViewArray();

        // Restore the profile from the database if it isn't cached.
        UserProfileManager cachedProfileManager = UserProfileManager.getInstance(this);
        // Rebuilds the profile from the database when nothing is cached, since the adapter's
        // getItem and getCount read accounts from it.
        if (cachedProfileManager.getCurrentProfile() == null) {
            cachedProfileManager.createFromDatabase();
        }

        // User information is fetched here only when the launching intent asks for it; otherwise
        // the cached or database profile is used until a resume or return from background triggers
        // a load.
        if (shouldLoadUserInformation) {
            loadUserInformation();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Push tags are refreshed on every resume, including the first one after onCreate.
        sendTags();

        // Reloads user information while an earlier token check reported an expired account, so
        // the profile is refreshed from the server.
        if (hasAnExpiredNetwork()) {
            loadUserInformation();
        }
    }

    private boolean hasAnExpiredNetwork() {
        return NETWORK_TOKEN_VERIFICATION_ENABLED && mHasExpiredNetwork;
    }

    private void setupDrawer() {
        // Adds the drawer fragment under a tag and later finds it by that tag; the lookups check
        // for null because a committed transaction runs asynchronously.
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        final FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction drawerFragmentTransaction = fragmentManager.beginTransaction();
        drawerFragmentTransaction.add(R.id.drawer_main_content, new DrawerMainFragment(), DRAWER_MAIN_TAG);
        drawerFragmentTransaction.commit();

        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                R.string.obvara, R.string.obvara) {

            // Opening the drawer informs the drawer fragment, hides the soft keyboard and
            // refreshes the default post page's scheduled-post limit.
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                DrawerMainFragment drawerMainFragment = (DrawerMainFragment) fragmentManager.findFragmentByTag(DRAWER_MAIN_TAG);
                if (drawerMainFragment != null) {
                    drawerMainFragment.onDrawerOpened();
                }
                View v = getWindow().getDecorView().getRootView();
                ViewUtils.hideKeyboard(getInstance(), v.getWindowToken());
                getDefaultPostFragment().updateSchedulePostLimit();
            }

            // Closing the drawer switches it back from its groups content and scrolls it to the
            // top, so the next open starts on the main content.
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                DrawerMainFragment drawerMainFragment = (DrawerMainFragment) fragmentManager.findFragmentByTag(DRAWER_MAIN_TAG);
                if (drawerMainFragment != null && drawerMainFragment.isShowingGroupsContent()) {
                    drawerMainFragment.switchFragments();
                }

                ScrollView scrollView = (ScrollView) view.findViewById(R.id.drawerScroll);

                if (scrollView != null) {
                    scrollView.scrollTo(0, 0);
                }
            }
        };

        // The toggle is kept only as the drawer listener; no field holds it.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.obvara_main, menu);
        // Returning true makes the inflated menu display.
        return true;
    }

    /**
     * Each widget-action check returns true once and then clears widgetAction, so later calls
     * return false; only the compose check also clears didComeFromWidget.
     */
    public boolean hasWidgetActionCompose(){
        if( widgetAction != null && "compose".equals(widgetAction)){
            didComeFromWidget = false;
            widgetAction = null;
            return true;
        }else{
            return false;
        }
    }

    public boolean hasWidgetActionTakePhoto(){
        if( widgetAction != null && "takePicture".equals(widgetAction)){
            widgetAction = null;
            return true;
        }else{
            return false;
        }
    }

    public boolean hasWidgetActionSearch(){
        if( widgetAction != null && "search".equals(widgetAction)){
            widgetAction = null;
            return true;
        }else{
            return false;
        }
    }

    /**
     * After a post edit, every account page is marked stale and the adapter's saved fragment
     * states are dropped so the pages are rebuilt.
     */
    public void updateViewPagerOnModifyPost() {
        restartShouldUpdateViewArray();
        mSectionsPagerAdapter.removeFragmentStates();
    }

    /**
     * Fills keys 1 through 11 (DEFAULT_PAGER_SIZE up to MAX_ADAPTER_SIZE minus one) with true; key
     * 0, the default page, is never tracked.
     */
    public void restartShouldUpdateViewArray() {
        for (int i = DEFAULT_PAGER_SIZE; i < MAX_ADAPTER_SIZE; i++) {
            shouldUpdateView.put(i, true);
        }
    }

    public boolean didComeFromWidget() {
        return didComeFromWidget;
    }

    /**
     * Broadcasts the start first so listeners can show progress, builds the request from the
     * stored user id and access token, and restarts the loader so a newer call replaces any
     * running load with the same id; the result arrives in onLoadFinished.
     */
    public void loadUserInformation() {
        BroadcastSender.sendOnUserInfoRequestStarted(this);
        Bundle request = RequestsHelper.getUserInformationRequest(authenticationManager.getUserID(), authenticationManager.getAccessToken());
        getSupportLoaderManager().restartLoader(Loaders.LOAD_USER_INFORMATION.ordinal(), request, this);
    }

    @Override
    public void onBackPressed() {
        // Fetched up front; getDefaultPostFragment never returns null.
        DefaultPostFragment defaultPostFragment = getDefaultPostFragment();

        // Checks run in order: an open drawer is closed, then the default page may handle back
        // itself, then page 0 with a non-empty post asks before deleting, and any other page gets
        // a chance to handle it before the pager steps back one page.
        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            closeDrawer();
        } else if (isOnDefaultPosition() && defaultPostFragment.willHandleBackPressed()) {
            notifyObservers();
            defaultPostFragment.handleBackPressed();
        } else if (mViewPager.getCurrentItem() == 0) {
            if (!PostObject.getInstance(getInstance().getApplicationContext()).isEmpty()) {
                // With closeIfDeleted true, confirming deletes the post and finishes every
                // activity in this task's affinity.
                showDeletePostAlert(true, null);
            } else {
                notifyObservers();
                super.onBackPressed();
            }
        } else {
            // If the fragment at this index is not a CustomPostFragment, the cast throws; the
            // exception is logged and the pager still steps back.
            try {
                int index = mViewPager.getCurrentItem();
                CustomPostFragment customPostFragment = (CustomPostFragment) mSectionsPagerAdapter.getFragmentForPosition(index, mViewPager);
                if (customPostFragment != null && customPostFragment.willHandleBackPressed()) {
                    customPostFragment.handleBackPressed();
                    return;
                }
            } catch (Exception e) {
                Crashlytics.getInstance().core.logException(e);
            }

            // For example, a back press on page 3 that the account fragment does not handle moves
            // the pager to page 2.
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
        }

        // Reached on every path except the early return when an account fragment handles back
        // itself.
        didComeFromWidget = false;
    }

    public void closeDrawer() {
        mDrawerLayout.closeDrawer(Gravity.START);
    }

    /**
     * While the flag is true, getItemPosition returns POSITION_NONE for every account page and
     * getCount skips its time throttle; notifyDataSetChanged reads both during the call, so the
     * flag only needs to be true for that call.
     */
    public void contentChanged() {
        mSectionsPagerAdapter.pagerContentChanged = true;
        mSectionsPagerAdapter.notifyDataSetChanged();
        // Reset the flag so getCount goes back to its throttled path.
        mSectionsPagerAdapter.pagerContentChanged = false;
    }

    private boolean isOnDefaultPosition() {
        return mViewPager.getCurrentItem() == defaultFragmentPosition;
    }

    /**
     * With closeIfDeleted false, confirming only runs the callback, and nothing happens when the
     * callback is null; the wrapper applies a Holo light dialog theme.
     */
    private void showDeletePostAlert(final boolean closeIfDeleted, final OnDeleteCallBack callback) {
        Context context = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(true);
        builder.setTitle(R.string.delete_post);
        builder.setMessage(R.string.delete_post_message);
        builder.setPositiveButton(R.string.delete_post_confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (closeIfDeleted) {
                    PostObject.getInstance(getApplicationContext()).delete();
                    ActivityCompat.finishAffinity(getInstance());
                } else if (callback != null){
                    callback.onPostObjectDeleted();
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Cancelling leaves the post untouched.
                dialog.cancel();
            }
        });
        builder.show();
    }

    @Override
    public Loader<HttpResponse> onCreateLoader(int id, Bundle args) {
        Loader<HttpResponse> loader = null;
        if (Loaders.LOAD_USER_INFORMATION.ordinal() == id && args != null && args.containsKey("com.obvara.android.arg.uri")) {
            loader = new HttpLoader(this, args);
            ((HttpLoader)loader).setLoadingEnabled(false);
            isLoadingUserInfo = true;
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<HttpResponse> loader, final HttpResponse loaderResponse) {
        // Only HTTP 200 is processed; any other code clears the loading flag, hides the indicator
        // and reports failure, but keeps the session.
        if (loaderResponse.getCode() == 200) {
            if (loader.getId() == Loaders.LOAD_USER_INFORMATION.ordinal()) {
                // The response body is parsed in doInBackground, and the listener receives its
                // Boolean result: true keeps the session, false logs the user out.
                new ObvaraAsyncTask<Boolean>(this, new OnTaskCompletedListener() {
                    @Override
                    public <T> void onCompleted(T result) {
                        if (result.equals(true)) {
                            BroadcastSender.redrawDrawerAvatars(ObvaraMainActivity.this);
                            BroadcastSender.sendOnUserInfoRequestCompleted(ObvaraMainActivity.this, true);
                            mViewPager.setTouchEnabled(true);

                            // The add-networks request is one-shot: the flag is cleared before
                            // AddChannelActivity opens with the organization id, so later loads
                            // run the token checks instead.
                            if (shouldShowAddNetworksScreen) {
                                shouldShowAddNetworksScreen = false;
                                Profile cachedProfile = UserProfileManager.getInstance(getApplicationContext()).getCurrentProfile();
                                Intent intent = new Intent();
                                intent.putExtra("selectedOrganization", cachedProfile.getOrganizationID());
                                intent.setClass(getInstance(), AddChannelActivity.class);
                                startActivity(intent);
                                MitoAnimationHelper.slideInFromBottom(getInstance());
                            } else if (NETWORK_TOKEN_VERIFICATION_ENABLED) {
                                // Verify the token of every social account of the current profile
                                Profile cachedProfile = UserProfileManager.getInstance(getApplicationContext()).getCurrentProfile();
                                ObvaraRequestQueue queue = ObvaraRequestQueue.getInstance(getApplicationContext());

                                String url;
                                AuthenticationManager authenticationManager = AuthenticationManagerFactory.getAuthenticationManager(getApplicationContext());
                                String userId = authenticationManager.getUserID();
                                String accessToken = authenticationManager.getAccessToken();
                                // Reset before any check is sent; a reply received later may set
                                // it again.
                                mHasExpiredNetwork = false;

                                // One PUT request per social account of the profile, all queued
                                // without waiting on each other.
                                for(final SocialAccount sa : cachedProfile.getSocialAccounts()) {
                                    url = UriBuilder.getVerifySocialAccountToken(
                                            userId,
                                            cachedProfile.getOrganizationID(),
                                            sa.getKind(),
                                            sa.getId(),
                                            sa.getPageID());
                                    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.PUT, url, null, new Response.Listener<JSONObject>() {
                                        @Override
                                        public void onResponse(JSONObject response) {
                                            // optBoolean defaults to true, so a reply without
                                            // valid_token counts as valid; only an explicit false
                                            // marks the account expired and redraws the drawer
                                            // avatars.
                                            if (response != null && !response.optBoolean("valid_token", true)) {
                                                mHasExpiredNetwork = true;
                                                sa.setExpired(true);
                                                BroadcastSender.redrawDrawerAvatars(ObvaraMainActivity.this);
                                            }
                                        }
                                    }, new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            // Failed checks are only logged at debug level; the
                                            // account's expired state and mHasExpiredNetwork do
                                            // not change.
                                            if (error != null && error.getLocalizedMessage() != null) {
                                                Log.d(getClassTag(), error.getLocalizedMessage());
                                            }
                                        }
                                    });

                                    // The access token travels in a request header, and each
                                    // request is tagged with its account's key at high priority.
                                    HashMap<String, String> sendingHeaders = new HashMap<>();
                                    sendingHeaders.put("Obvara-AccessToken", accessToken);
                                    jsonObjectRequest.setHeaders(sendingHeaders);
                                    jsonObjectRequest.setTag(sa.key());
                                    jsonObjectRequest.setPriority(Request.Priority.HIGH);
                                    queue.addToRequestQueue(jsonObjectRequest);
                                }
                            }
                        } else {
                            // Logout path: reports failure, clears stored session data,
                            // authentication data and the shared post, then account preferences
                            // and the cached profile.
                            BroadcastSender.sendOnUserInfoRequestCompleted(ObvaraMainActivity.this, false);
                            new MitoBaseDAO(ObvaraMainActivity.this).clearUserSessionData();
                            authenticationManager.removeAllInformation();
                            PostObject.getInstance(ObvaraMainActivity.this).delete();
                            UserProfileManager mUserProfileManager = UserProfileManager.getInstance(ObvaraMainActivity.this);
                            // The profile is read before the manager is cleared so its account
                            // preferences can still be cleared.
                            Profile cachedProfile = mUserProfileManager.getCurrentProfile();

                            if (cachedProfile != null) {
                                cachedProfile.clearAccountsPreferences();
                            }

                            mUserProfileManager.clear();

                            // go to welcome activity
                            Intent intent = new Intent(ObvaraMainActivity.this, WelcomeActivity.class);
                            // NEW_TASK with CLEAR_TASK empties the back stack, so back from the
                            // welcome screen does not return here.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            MitoAnimationHelper.slideOut(ObvaraMainActivity.this);
                            ActivityCompat.finishAffinity(ObvaraMainActivity.this);
                        }
                    }
                }) {
                    @Override
                    protected Boolean doInBackground(Void... params) {
                        UserResponseManager userResponseManager = UserResponseManager.getInstance(ObvaraMainActivity.this);
                        boolean result = userResponseManager.handleObvaraUserInformationResponse(loaderResponse.getData());
                        // The flag is cleared in the background step, before the listener receives
                        // the result.
                        isLoadingUserInfo = false;
                        return result;
                    }
                }.execute();
            }
        } else {
            isLoadingUserInfo = false;
            activityIndicator.hide();
            BroadcastSender.sendOnUserInfoRequestCompleted(this, false);
        }
    }

    @Override
    public void onLoaderReset(Loader<HttpResponse> loader) {
    }

    @Override
    public String getScreenName() {
        return "main";
    }

    /**
     * Returns the live fragment at position 0, or a new DefaultPostFragment when the adapter gives
     * null; that new instance is not the one the pager shows.
     */
    public DefaultPostFragment getDefaultPostFragment() {
        DefaultPostFragment postFragment = (DefaultPostFragment) mSectionsPagerAdapter.getFragmentForPosition(defaultFragmentPosition, mViewPager);
        return (postFragment == null) ? new DefaultPostFragment() : postFragment;
    }

    @Override
    public void onClickMenuButton() {
        // Opening the drawer also re-enables swiping, unless lockPager has locked the pager.
        mDrawerLayout.openDrawer(Gravity.START);
        setPagerEnabled(true);
    }

    /**
     * True when any account has non-empty custom text that differs from the default text; the loop
     * stops at the first match. For example, default "Hi" with custom texts "" and "Hello" gives
     * true, and no cached profile gives false.
     */
    public boolean customsTextHasChanged() {
        PostObject postObject = PostObject.getInstance(getInstance().getApplicationContext());
        String defaultText = postObject.getDefaultText();
        UserProfileManager mUserProfileManager = UserProfileManager.getInstance(getApplicationContext());
        Profile cachedProfile =  mUserProfileManager.getCurrentProfile();
        boolean result = false;

        if (cachedProfile != null) {
            for (SocialAccount account : cachedProfile.getSocialAccounts()) {
                MitoNetworkPostCustomizations customizations = account.getCustomPostCustomization();

                if (!TextUtils.isEmpty(customizations.getCustomPostText()) &&
                        !defaultText.equals(customizations.getCustomPostText())) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    @Override
    public void onShouldDeletePostObject() {
        // Asks only when the post has content; confirming runs deletePostObject through the
        // callback, which keeps the activity open, unlike the back-press path.
        if (!PostObject.getInstance(getInstance().getApplicationContext()).isEmpty()) {
            showDeletePostAlert(false, new OnDeleteCallBack() {
                @Override
                public void onPostObjectDeleted() {
                    deletePostObject();
                }
            });
        }
    }

    @Override
    public void deletePostObject() {
        PostObject.getInstance(getApplicationContext()).delete();
        restartShouldUpdateViewArray();
        mSectionsPagerAdapter.removeFragmentStates();
        getDefaultPostFragment().onPostDeleted();

        try {
            if (mSectionsPagerAdapter != null) {
                // Scans positions 1 through MAX_ADAPTER_SIZE inclusive, skipping positions where
                // no fragment is returned; onShow runs only for fragments that already have a
                // view.
                for (int i = defaultFragmentPosition+1; i <= MAX_ADAPTER_SIZE; i++) {
                    CustomPostFragment customPostFragment = (CustomPostFragment) mSectionsPagerAdapter.getFragmentForPosition(i, mViewPager);
                    if (customPostFragment != null) {
                        customPostFragment.delete();

                        if (customPostFragment.getView() != null) {
                            customPostFragment.onShow();
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception stops the loop and is logged; fragments not yet reached are left as
            // they were.
            Crashlytics.getInstance().core.logException(e);
        }
    }

    /**
     * onPageSelected locks the drawer closed on every account page and unlocks it on the default
     * page.
     */
    public void setDrawerLocked(boolean locked) {
        if (locked) {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    private interface OnDeleteCallBack {
        void onPostObjectDeleted();
    }

    /**
     * Page 0 is the default post fragment, and page n shows account n-1 of the cached profile; the
     * page count is recomputed at most every PAGER_REFRESH_TIME milliseconds.
     */
    public class SectionsPagerAdapter extends CustomFragmentStatePagerAdapter {
        public static final int PAGER_REFRESH_TIME = 500;
        /**
         * Time of the last count recompute in milliseconds; starting at 0 makes the first getCount
         * recompute.
         */
        long mLastUpdate;
        /**
         * Private to this class, but the outer activity's contentChanged sets it directly.
         */
        private boolean pagerContentChanged;
        /**
         * Cached page count returned between recomputes; it starts at the single default page.
         */
        private int mLastCount = DEFAULT_PAGER_SIZE;

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == defaultFragmentPosition) {
                // Position 0 holds the default post fragment
                return getDefaultPostFragment();
            } else {
                UserProfileManager mUserProfileManager = UserProfileManager.getInstance(getInstance());
                Profile cachedProfile = mUserProfileManager.getCurrentProfile();
                // Pager position maps to account index position minus one, so position 2 shows
                // account 1.
                SocialAccountIdentifier socialAccountIdentifier = SocialAccountIdentifier.buildFromSocialAccount(cachedProfile.getSocialAccountByPosition(position - 1));
                return CustomPostFragment.newInstance(getInstance(), socialAccountIdentifier);
            }
        }

        @Override
        public int getItemPosition(Object object){
            // Account fragments are discarded only while contentChanged runs; the default page is
            // always kept.
            return pagerContentChanged && !(object instanceof DefaultPostFragment) ? POSITION_NONE : POSITION_UNCHANGED;
        }

        @Override
        public int getCount() {
            // Throttle example: calls at 0, 200 and 600 ms recompute, return the cache and
            // recompute, since 200 is under PAGER_REFRESH_TIME and 600 is not.
            long elapsed = System.currentTimeMillis() - mLastUpdate;
            int count = mLastCount;

            if (pagerContentChanged || elapsed >= PAGER_REFRESH_TIME) {
                mLastUpdate = System.currentTimeMillis();
                // Account pages exist only while the post has default text: empty text gives 1
                // page, and text with 3 accounts gives 4.
                boolean hasGlobalText = !TextUtils.isEmpty(PostObject.getInstance(getInstance().getApplicationContext()).getDefaultText());
                count = DEFAULT_PAGER_SIZE;

                if (hasGlobalText) {
                    UserProfileManager mUserProfileManager = UserProfileManager.getInstance(getInstance());
                    Profile cachedProfile = mUserProfileManager.getCurrentProfile();
                    if (cachedProfile != null) {
                        count += cachedProfile.getProfileAccountsSize();
                    }
                }

                // Swiping is enabled only when there is more than the default page, and lockPager
                // can still block it.
                setPagerEnabled(count > DEFAULT_PAGER_SIZE);

                // mLastCount is stored before notifyDataSetChanged, so a nested getCount finds an
                // equal count and does not notify again; the refresh flags are reset for the new
                // page set.
                if (mLastCount != count) {
                    mLastCount = count;
                    notifyDataSetChanged();
                    restartShouldUpdateViewArray();
                }
            }

            return count;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // No page titles are shown.
            return null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware menu key is consumed and never opens the options menu.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Takes effect on the next setPagerEnabled call and stays until called with false.
     */
    public void lockPager(boolean shouldLock) {
        pagerLocked = shouldLock;
    }

    public void setPagerEnabled(boolean enabled) {
        // For example, enabled true with the pager locked still turns touch off.
        mViewPager.setTouchEnabled(enabled && !pagerLocked);
    }

    @Override
    public void onSchedulePostNow() {
        // A null schedule date means the post is sent now.
        PostObject.getInstance(getApplicationContext()).setDefaultScheduleDate(null);
        getDefaultPostFragment().post();
    }

    @Override
    public void onSchedulePostOnDate(Date scheduleDate) {
        // The date is stored before the limit check, so it stays set even when the group cannot
        // schedule.
        PostObject.getInstance(getApplicationContext()).setDefaultScheduleDate(scheduleDate);
        String groupID = UserProfileManager.getInstance(getInstance()).getCurrentProfile().getGroupID();
        GroupsDAO groupsDAO = new GroupsDAO(this);
        Group group = groupsDAO.getGroupByID(groupID);

        if (group.canSchedule()) {
            getDefaultPostFragment().post();
        } else {
            // Records the limit hit; sendTags reports it as did_reach_a_limit until a paid plan
            // clears it.
            AppHelper.getInstance(this).setDidReachALimit(true);
            String message = getApplicationContext().getResources().getString(R.string.post_limit_reached);

            new android.app.AlertDialog.Builder(this)
                    .setCancelable(true)
                    .setTitle(R.string.obvara)
                    .setMessage(message)
                    .setPositiveButton(R.string.upgrade, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.cancel();
                            // The upgrade button opens the subscription purchase screen through
                            // the default post page, passing the authentication manager.
                            getDefaultPostFragment().startBuySubscriptionActivity(authenticationManager);
                        }})
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.cancel();
                        }})
                    .show();
        }
    }

    @Override
    public void onScheduleDismiss() {
        // Dismissing the schedule dialog resets the default page's post button.
        getDefaultPostFragment().resetPostButton();
    }

    @Override
    protected void fromBackground() {
        super.fromBackground();
        mViewPager.setCurrentItem(0, false);
        loadUserInformation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(mainBroadcastReceiver);
    }

    /**
     * Sends nothing when there is no profile, group or group id; an exception while collecting
     * stops further attributes, but the tags already collected are still sent.
     */
    private void sendTags() {
        JSONObject attributes = new JSONObject();
        Profile profile = UserProfileManager.getInstance(getInstance()).getCurrentProfile();

        if (profile == null) {
            return;
        }

        try {
            if( profile.getGroup() == null ){
                return;
            }

            if( profile.getGroupID() == null ){
                return;
            }

            attributes.put("loggedin", "1");

            if (authenticationManager != null && authenticationManager.getUser() != null) {
                attributes.put("name", authenticationManager.getUser().getDisplayName());
                attributes.put("email", authenticationManager.getUser().getEmail());

                if (authenticationManager != null) {
                    attributes.put("user_id", authenticationManager.getUserID());
                }
            }

            String groupID = profile.getGroupID();
            GroupsDAO groupsDAO = new GroupsDAO(this);
            Group group = groupsDAO.getGroupByID(groupID);

            boolean downgraded = AppHelper.getInstance(this).downgraded();
            long scheduledCount = group.getScheduledCount();
            boolean didReachALimit = AppHelper.getInstance(this).didReachALimit();

            if (profile != null && profile.getGroup() != null && profile.getGroup().getOrganization() != null) {
                Organization organization = profile.getGroup().getOrganization();
                // A paid plan clears the stored limit flag, so the tag reports 0.
                if (!organization.getBillingPlan().isFree()) {
                    AppHelper.getInstance(this).setDidReachALimit(false);
                    didReachALimit = false;
                }

                attributes.putOpt("plan_is_free", organization.getBillingPlan().isFree() ? "1" : "0");
                attributes.putOpt("plan_name", organization.getBillingPlan().getName());
                attributes.putOpt("plan_provider", "paypal");

                // Expiry time in milliseconds, formatted as year.month.day in the default locale
                // and time zone.
                long expireTime = organization.getBillingPlan().getExpireTime();
                Date date = new Date(expireTime);
                SimpleDateFormat converter = new SimpleDateFormat();
                converter.applyPattern("yyyy.MM.dd");
                attributes.putOpt("plan_expiration_date", converter.format(date));

                // Whole days, truncated toward zero: 36 hours left gives 1, and an expired plan
                // gives 0 or a negative number.
                long days = (expireTime - System.currentTimeMillis()) / (86400L * 1000L);
                attributes.putOpt("plan_expiration_days", days);
            }

            attributes.putOpt("downgraded", downgraded ? "1" : "0");
            // Reports only whether the group has any scheduled post, not how many.
            attributes.putOpt("scheduled_posts", scheduledCount > 0L ? "1" : "0");
            attributes.putOpt("did_reach_a_limit", didReachALimit ? "1" : "0");

        } catch (Exception e) {
            e.printStackTrace();
        }

        OneSignal.sendTags(attributes);
    }

    private class OnViewPagerPageChangedListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int i, float v, int i2) {
            // Only a scroll away from page 0 acts: if page 1 is flagged and its fragment has a
            // view, the fragment is resumed once and its flag cleared; otherwise the flag stays
            // for the next scroll.
            Boolean shouldUpdate = shouldUpdateView.get(i + 1);
            if (i == 0 && shouldUpdate != null && shouldUpdate) {
                CustomPostFragment customPostFragment = (CustomPostFragment) mSectionsPagerAdapter.getFragmentForPosition(i + 1, mViewPager);
                if (customPostFragment != null && customPostFragment.getView() != null) {
                    customPostFragment.onResume();
                    shouldUpdateView.put(i + 1, false);
                }
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Each page change locks the drawer everywhere except the default page.
            setDrawerLocked(!isOnDefaultPosition());

            // When the adapter has no fragment for the position yet, a new one is built with
            // getItem and cast to CustomPostFragment before onShow runs.
            OnShowFragment onShowFragment = (OnShowFragment) mSectionsPagerAdapter.getFragmentForPosition(position, mViewPager);
            if (onShowFragment == null) {
                onShowFragment = (CustomPostFragment) mSectionsPagerAdapter.getItem(position);
            }

            onShowFragment.onShow();
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    }

    /**
     * The ordinal is the loader id, so LOAD_USER_INFORMATION is loader 0.
     */
    public enum Loaders {
        LOAD_USER_INFORMATION,
    }
}
