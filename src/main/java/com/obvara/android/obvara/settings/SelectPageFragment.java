/*
 * Shows a checkable list of pages for one linked social account and, for Facebook accounts opened
 * from settings, first makes sure the account grants both page permissions. Pages come from the
 * array cached on the account when it has one, otherwise from a pages request whose JSON reply is
 * cached and then rendered. The Facebook path is a loop: a has-permission request, then if needed
 * a Facebook login asking for both permissions, then a login-with-token request whose completion
 * starts the has-permission request again. The hasPermission and shouldDoRegisterWithToken flags
 * carry state between these asynchronous steps.
 */
package com.obvara.android.obvara.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.Loader;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.obvara.android.obvara.UserProfileManager;
import com.obvara.android.obvara.api.RequestsHelper;
import com.obvara.android.obvara.authentication.AuthenticationManager;
import com.obvara.android.obvara.authentication.AuthenticationManagerFactory;
import com.obvara.android.obvara.http.HttpResponse;
import com.obvara.android.obvara.model.SimpleCheckeableItem;
import com.obvara.android.obvara.model.socialaccounts.PagesAccount;
import com.obvara.android.obvara.model.socialaccounts.SocialAccount;
import com.obvara.android.obvara.model.socialaccounts.SocialAccountIdentifier;
import com.obvara.android.obvara.profile.Profile;
import com.obvara.android.obvara.util.MitoUtils;
import com.obvara.android.obvara.util.OnAccountChangeListener;
import com.obvara.android.obvara.util.ViewUtils;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own Facebook login callback; onSuccess, onCancel and onError are reached only
 * through mCallbackManager, which onActivityResult feeds.
 */
public class SelectPageFragment extends SelectItemFragment implements FacebookCallback<LoginResult> {
    private final String PERMISSIONS = "permissions";
    private final String MANAGE_PAGES = "manage_pages";
    private final String PUBLISH_PAGES = "publish_pages";
    /**
     * Last pages array taken from a pages reply; null when that reply had no pages array.
     */
    private JSONArray pagesJSON;
    private CallbackManager mCallbackManager;
    /**
     * Set when a permission login starts and cleared by the first success callback, so one login
     * request registers its token at most once.
     */
    private boolean shouldDoRegisterWithToken;
    /**
     * Whether the last check found both manage_pages and publish_pages; while false, onRefresh for
     * a Facebook account opened from settings asks the server about permissions instead of
     * requesting pages.
     */
    boolean hasPermission = false;

    /**
     * Puts the account identifier, the message and the settings flag into the arguments bundle,
     * which getSocialAccount reads account_identifier from; hasArrows goes straight to setVisible
     * instead of the bundle.
     */
    public static SelectPageFragment newInstance(SocialAccountIdentifier account, String emptyMessage, boolean fromSettings, boolean hasArrows) {
        SelectPageFragment fragment = new SelectPageFragment();
        fragment.setVisible(hasArrows);
        Bundle args = new Bundle();
        args.putParcelable("account_identifier", account);
        args.putString("title", emptyMessage);
        args.putBoolean("from_settings", fromSettings);
        fragment.setArguments(args);
        return fragment;
    }

    public SelectPageFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before any login so that requestPermissions can register this fragment with it
        // and onActivityResult can forward results to it.
        mCallbackManager = CallbackManager.Factory.create();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Facebook accounts go through onRefresh so the permission check can run first; other
        // kinds start from the cached pages.
        if("facebook".equals(mSocialAccount.getKind())){
            onRefresh();
        }else{
            loadPages();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This forwarding is what lets the Facebook SDK deliver the login result to onSuccess,
        // onCancel or onError.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sends the new Facebook token and its permissions to the server with the app user's ID and
     * access token; onLoadFinished answers this loader by checking permissions again.
     */
    private void doLoginWithTokenRequest(String permissions, String facebookToken) {
        AuthenticationManager authenticationManager = AuthenticationManagerFactory.getAuthenticationManager(getContext());
        Bundle loginWithTokenRequest = RequestsHelper.getLoginWithTokenRequest(facebookToken, "facebook", authenticationManager.getUserID(), permissions, authenticationManager.getAccessToken());
        getLoaderManager().restartLoader(SelectItemFragment.Loaders.LOGIN_WITH_TOKEN_LOADER_ID.ordinal(), loginWithTokenRequest, this);
    }

    /**
     * Renders the pages cached on the account when there is at least one; with none it empties the
     * list and fetches through onRefresh. After a successful permission check hasPermission is
     * true, so that onRefresh goes straight to requestPages. The account must be a PagesAccount or
     * the cast throws.
     */
    public void loadPages() {
        PagesAccount account = (PagesAccount) mSocialAccount;
        JSONArray pagesArray = account.getPagesArray();
        if (pagesArray != null && pagesArray.length() > 0) {
            loadFromPreferences(pagesArray);
        } else {
            if (pagesAdapter != null)
                pagesAdapter.clearItems();
            onRefresh();
        }
    }

    /**
     * Turns each page object into a checkable item: a missing id, name or logo becomes an empty
     * string and a missing selected flag becomes false. The logo goes into the item's URL field,
     * which the adapter shows as an image rather than as a subtitle. A new adapter replaces the
     * old one on every call.
     */
    private void loadFromPreferences(JSONArray pages) {
        List<SimpleCheckeableItem> data = new ArrayList<>();
        try {
            for (int i = 0; i < pages.length(); i++) {
                JSONObject page;
                page = (JSONObject) pages.get(i);
                SimpleCheckeableItem pageItem = new SimpleCheckeableItem();
                String id = page.optString("id");
                String name = page.optString("name");
                String logo = page.optString("logo");
                boolean selected = page.optBoolean("selected");
                pageItem.setId(id);
                pageItem.setName(name);
                pageItem.setUrl(logo);
                pageItem.setSelected(selected);
                data.add(pageItem);
            }
            pagesAdapter = new SimpleCheckeableItemAdapter(getActivity().getApplicationContext());
            pagesAdapter.setItems(data);
            pagesAdapter.setEnableSubtitle(false);
            // Google+ pages are listed without images; every other kind shows the logo.
            pagesAdapter.enableImages(!"googleplus".equals(mSocialAccount.getKind()));
            pagesListView.setAdapter(pagesAdapter);
            pagesListView.setOnItemClickListener(onItemClickListener);
            ViewUtils.setListViewHeightBasedOnChildren(pagesListView);
        } catch (JSONException e) {
            Crashlytics.getInstance().core.logException(e);
        }
    }

    /**
     * Asks the server which permissions this account has for the current profile's organization;
     * the reply is handled under HAS_PERMISSION in onLoadFinished.
     */
    private void doHasPermissionsRequest() {
        AuthenticationManager authenticationManager = AuthenticationManagerFactory.getAuthenticationManager(getActivity());
        String organizationID = UserProfileManager.getInstance(getActivity()).getCurrentProfile().getOrganizationID();
        Bundle request = RequestsHelper.getHasPermissionRequest(authenticationManager.getAccessToken(), authenticationManager.getUserID(), organizationID, mSocialAccount.getKind(), mSocialAccount.getId());
        getLoaderManager().restartLoader(SelectItemFragment.Loaders.HAS_PERMISSION.ordinal(), request, this);
    }

    @Override
    protected void onRefresh() {
        // Only Facebook accounts opened from settings are gated on permissions; once hasPermission
        // is true the same call fetches pages.
        if (mFromSettings && "facebook".equals(mSocialAccount.getKind()) && !hasPermission) {
            doHasPermissionsRequest();
        } else {
            requestPages();
        }
    }

    @Override
    public void onLoadFinished(Loader<HttpResponse> loader, HttpResponse data) {
        super.onLoadFinished(loader, data);
        if (loader.getId() == Loaders.HAS_PERMISSION.ordinal()) {
            // Replies with any other code are ignored, leaving the screen as it was.
            if (data.getCode() == 200) {
                try {
                    String dataString = data.getData();
                    JSONObject json = new JSONObject(dataString);
                    JSONArray permissions = json.optJSONArray(PERMISSIONS);
                    // Reset first so an empty or missing permissions array counts as not granted.
                    hasPermission = false;
                    if (permissions != null && permissions.length() > 0) {
                        int permissionsCount = 0;
                        for (int i = 0; i < permissions.length(); i++) {
                            String permission = permissions.getString(i);
                            if (permission.equals(MANAGE_PAGES))
                                permissionsCount++;
                            if (permission.equals(PUBLISH_PAGES))
                                permissionsCount++;
                        }
                        // Both names are needed: for example [email, manage_pages, publish_pages]
                        // counts 2 and loads pages, while [manage_pages] counts 1 and leads to
                        // requestPermissions.
                        hasPermission = permissionsCount >= 2;
                        if (hasPermission) {
                            loadPages();
                        }
                    }
                    if (!hasPermission) {
                        requestPermissions();
                    }
                } catch (JSONException e) {
                    Log.e("OBVARA ANDROID ", "Caught Exception", e);
                    Crashlytics.getInstance().core.logException(e);
                }
            }
        } else if (loader.getId() == Loaders.LOGIN_WITH_TOKEN_LOADER_ID.ordinal()) {
            // Once the server has the new token, permissions are checked again; a positive reply
            // then loads the pages.
            doHasPermissionsRequest();
        }
    }

    /**
     * Clears the flags, logs out of Facebook and starts a login asking for both page permissions;
     * the outcome arrives through mCallbackManager. The callback is registered on each call,
     * binding the shared LoginManager instance to this fragment.
     */
    protected void requestPermissions() {
        hasPermission = false;
        shouldDoRegisterWithToken = true;
        LoginManager loginManager = LoginManager.getInstance();
        loginManager.logOut();
        loginManager.setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
        loginManager.registerCallback(mCallbackManager, this);
        List<String> requiredPermissions = new ArrayList<>();
        requiredPermissions.add(MANAGE_PAGES);
        requiredPermissions.add(PUBLISH_PAGES);
        loginManager.logInWithPublishPermissions(this, requiredPermissions);
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (shouldDoRegisterWithToken) {
                    shouldDoRegisterWithToken = false;
                    String facebookToken = AccessToken.getCurrentAccessToken().getToken();
                    // The granted permissions become a string that is parsed as a JSON array below
                    // and is also sent to the server unchanged.
                    String permissions = MitoUtils.getStringFromList(AccessToken.getCurrentAccessToken().getPermissions());
                    hasPermission = false;
                    JSONArray array = null;
                    try {
                        array = new JSONArray(permissions);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (array != null && array.length() > 0) {
                        int permissionsCount = 0;
                        for (int i = 0; i < array.length(); i++) {
                            String permission = array.optString(i, "");
                            if (permission.equals(MANAGE_PAGES))
                                permissionsCount++;
                            if (permission.equals(PUBLISH_PAGES))
                                permissionsCount++;
                        }
                        hasPermission = permissionsCount >= 2;
                    }
                    // Without both permissions the login ends here: no token is sent and no new
                    // request starts.
                    if (hasPermission) {
                        doLoginWithTokenRequest(permissions, facebookToken);
                    }
                }
            }
        });
    }

    @Override
    public void onCancel() {
        // A cancelled Facebook login closes the hosting activity, as does a failed one below.
        getActivity().finish();
    }

    @Override
    public void onError(FacebookException exception) {
        getActivity().finish();
    }

    @Override
    protected void onPagesRequestResponse(JSONObject json) {
        // Caches the pages array on the account and renders it; when the reply has no pages array
        // the cached value is removed, but the list on screen is left unchanged.
        pagesJSON = json.optJSONArray("pages");
        if (pagesJSON != null) {
            ((PagesAccount) mSocialAccount).setPages(pagesJSON);
            loadFromPreferences(pagesJSON);
        } else {
            mSocialAccount.deleteValueForKey("pages");
        }
    }

    @Override
    protected void onActivateResponse(String data) throws JSONException {
        // The listener (the settings' page screen, not a post) is told only for the user's own
        // group on a free billing plan.
        if (mFromSettings && selectedGroup.itsMine() && selectedGroup.getOrganization().getBillingPlan().isFree())
            ((OnAccountChangeListener) listener).onAccountChanged();
    }

    @Override
    public SocialAccount getSocialAccount() {
        Profile profile = UserProfileManager.getInstance(getActivity()).getCurrentProfile();
        Bundle arguments = getArguments();
        SocialAccountIdentifier socialAccountIdentifier = arguments.getParcelable("account_identifier");
        SocialAccount socialAccount;
        String groupID = socialAccountIdentifier.getGroupID();
        if (groupID.equals(profile.getGroupID())) {
            socialAccount = SocialAccountIdentifier.getProfileSocialAccount(listener, socialAccountIdentifier);
        } else {
            String accountID = socialAccountIdentifier.getAccountID();
            String pageID = socialAccountIdentifier.getPageID();
            String kind = socialAccountIdentifier.getKind();
            socialAccount = socialAccountsDAO.getAccountFromIdentifier(groupID, accountID, pageID, kind);
        }
        return socialAccount;
    }
}
