/*
 * Base settings fragment that shows the currently selected page and lets the user pick another
 * through a ChangePageActivity subclass. On start it loads user information through a loader, and
 * when that finishes it refreshes the page label from the plugin's pages plugin. A HAS_PERMISSION
 * response is parsed for a manage_pages scope and then either opens the picker or starts
 * GetPermissionsActivity. The picked account comes back through onActivityResult and overwrites
 * the label and pageID. A progress indicator is shown when a loader is created and hidden when a
 * result arrives, and hasPermission is kept across recreation in the saved state.
 */
package com.obvara.android.mito.settings;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.obvara.android.mito.MitoEngine;
import com.obvara.android.mito.authentication.AuthenticationManager;
import com.obvara.android.mito.authentication.AuthenticationManagerFactory;
import com.obvara.android.mito.http.ObvaraResponse;
import com.obvara.android.mito.http.HttpLoader;
import com.obvara.android.mito.model.Account;
import com.obvara.android.mito.model.Page;
import com.obvara.android.mito.plugins.MitoPlugin;
import com.obvara.android.mito.settings.facebook.GetPermissionsActivity;
import com.obvara.android.mito.settings.headers.HeaderFragment;
import com.obvara.android.mito.settings.headers.HeaderIconActionFragment;
import com.obvara.android.mito.ui.MitoAnimationHelper;
import com.obvara.android.mito.webservice.WSHelper;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ChangePageFragment extends CustomSettingsFragment implements
        LoaderCallbacks<ObvaraResponse> {

    public static final String HAS_PERMISSIONS = "hasPermissions";
    public static final String SELECTED_PAGE = "selected_page";
    /**
     * Loader IDs are the ordinals of these constants, so reordering them changes the IDs given to
     * the LoaderManager and matched in onLoadFinished.
     */
    public static enum Loaders{ HAS_PERMISSION, LOAD_USER_INFORMATION_SETTINGS, LOAD_PAGES };
    private final String SCOPE = "scope", MANAGE_PAGES = "manage_pages", PERMS = "perms", NETWORK = "network";
    /**
     * These request codes separate the page picker's result from the permissions screen's result
     * in onActivityResult.
     */
    private final int REQUEST_CODE_CHANGE_PAGE = 125, REQUEST_CODE_HAS_PERMISSION = 126;

    protected HeaderIconActionFragment headerFragment;


    private TextView selectedPageTv;

    protected String pageID;
    /**
     * Package-visible flag; it is set true only when a HAS_PERMISSION response grants
     * manage_pages, and requestPermissions clears it.
     */
    boolean hasPermission = false;

    protected OnClickListener toSelectPageFragmentListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            toSelectPage();
        }
    };

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        selectedPageTv = (TextView) view.findViewById(getSelectedPageTV());
        selectedPageTv.setOnClickListener(toSelectPageFragmentListener);

        // Restores the flag stored in onSaveInstanceState; a fresh start yields false.
        hasPermission = savedInstanceState != null && savedInstanceState.getBoolean(HAS_PERMISSIONS);

        updateSelectedPageText();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        updateSelectedPageText();
    }

    @Override
    public void onStart() {
        super.onStart();

        loadUserInformation();
    }

    /**
     * initLoader reuses an existing loader with this ID, so after recreation an already loaded
     * user-information result is delivered again.
     */
    protected void loadUserInformation(){
        Locale locale = getResources().getConfiguration().locale;

        AuthenticationManager authManager = AuthenticationManagerFactory
                .getAuthenticationManager(getActivity().getApplicationContext());
        String accessToken = authManager.getAccessToken();

        Bundle extras = WSHelper.getObvaraUserInformationRequest(accessToken, locale.toString());
        getLoaderManager().initLoader(Loaders.LOAD_USER_INFORMATION_SETTINGS.ordinal(), extras, this);
    }



    public abstract Class<? extends ChangePageActivity> getChangePageActivityClass();


    protected void toSelectPage() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), getChangePageActivityClass());
        startActivityForResult(intent, REQUEST_CODE_CHANGE_PAGE);
        MitoAnimationHelper.slideIn(getActivity());
    }

    /**
     * When the pages plugin has no selected page, the label and pageID are left unchanged.
     */
    protected void updateSelectedPageText() {
        MitoPlugin plugin = getMitoPlugin();
        MitoPlugin pagesPlugin = plugin.getPagesPlugin();
        if(pagesPlugin.hasSelectedPage()) {
            Page selectedPage = pagesPlugin.getSelectedPage();
            pageID = selectedPage.getPageId();
            selectedPageTv.setText(selectedPage.getPageName());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK from the picker counts, since a back press there returns RESULT_CANCELED
        // and keeps the current page; the account's ID becomes the page ID.
        if (requestCode == REQUEST_CODE_CHANGE_PAGE && resultCode == Activity.RESULT_OK) {
            Account selectedAccount = data.getParcelableExtra(ChangePageActivity.SELECTED_ACCOUNT);
            selectedPageTv.setText(selectedAccount.getUsername());
            pageID = selectedAccount.getAccountID();
        }
    }


    @Override
    public Loader<ObvaraResponse> onCreateLoader(int loaderID, Bundle extras) {
        // Show the activity indicator while fetching results
        activityIndicator.setCancelable(true);
        activityIndicator.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                getActivity().finish();
            }
        });
        activityIndicator.show();

        HttpLoader loader=null;
        // The request URI and params are read from the extras under these keys and sent as a POST;
        // extras without the URI key create no loader.
        if(extras!=null && extras.containsKey("com.obvara.android.arg.uri")) {
            Uri action = extras.getParcelable("com.obvara.android.arg.uri");
            Bundle params = extras.getParcelable("com.obvara.android.arg.params");
            loader = new HttpLoader(getActivity(), HttpLoader.HTTPVerb.POST, action, params);
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<ObvaraResponse> loaders,
                               ObvaraResponse obvaraResponse) {

        // The indicator is hidden on every response, non-200 ones included, before the code is
        // checked.
        activityIndicator.hide();

        if(obvaraResponse.getCode() == 200) {
            if(loaders.getId() == Loaders.HAS_PERMISSION.ordinal()) {

                try {
                    JSONObject data = new JSONObject(obvaraResponse.getData());
                    // Permission is granted only when perms is true and scope.manage_pages equals
                    // 1. For example, {"perms":true,"scope":{"manage_pages":0}} goes to
                    // requestPermissions, and so does any missing key.
                    if(data.has(PERMS) && data.getBoolean(PERMS)) {
                        if(data.has(SCOPE)) {
                            JSONObject scopeJson = data.getJSONObject(SCOPE);
                            if(scopeJson.has(MANAGE_PAGES) && scopeJson.getInt(MANAGE_PAGES) == 1) {
                                hasPermission = true;
                                toSelectPage();
                            } else {
                                requestPermissions();
                            }
                        } else
                            requestPermissions();
                    } else
                        requestPermissions();

                } catch (JSONException e) {
                    Log.e("OBVARA ANDROID ", "Caught Exception", e);
                    Crashlytics.logException(e);
                }
            }else if(loaders.getId() == Loaders.LOAD_USER_INFORMATION_SETTINGS.ordinal()) {
                // A user-information result only triggers a re-read of the selected page from the
                // plugin; the response body is not parsed here.
                updateSelectedPageText();

            }
        }

    }
    @Override
    protected HeaderFragment getCustomHeaderFragment() {
        // The instance is kept in a field so subclasses can reach the header they supplied.
        headerFragment = HeaderIconActionFragment.newInstance();
        return headerFragment;
    }

    protected void requestPermissions() {
        // Cleared before GetPermissionsActivity is launched; that activity receives the plugin
        // kind under the "network" extra.
        hasPermission = false;
        Intent i = new Intent(getActivity(), GetPermissionsActivity.class);
        i.putExtra(NETWORK, getMitoPlugin().kind());
        startActivityForResult(i, REQUEST_CODE_HAS_PERMISSION);
        MitoAnimationHelper.slideIn(getActivity());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(HAS_PERMISSIONS, hasPermission);
    }

    @Override
    public void onLoaderReset(Loader<ObvaraResponse> arg0) {
    }


    /**
     * Unlike loadUserInformation, restartLoader discards any earlier LOAD_PAGES loader, so the
     * pages are fetched again each time. The user ID comes from the plugin that MitoEngine
     * registers for this fragment's kind.
     */
    protected void refreshPages(){
        Locale locale = getResources().getConfiguration().locale;

        AuthenticationManager authManager = AuthenticationManagerFactory
                .getAuthenticationManager(getActivity());
        MitoEngine engine = MitoEngine.getInstance(getActivity());
        String pluginKind = this.getMitoPlugin().kind();
        MitoPlugin plugin = engine.getPluginByKind(pluginKind);
        String accessToken = authManager.getAccessToken();

        Bundle extras = WSHelper.getNetworkPagesRequest(accessToken, locale.toString(), getMitoPlugin().kind(), plugin.getLoggedInUserId());
        getLoaderManager().restartLoader(Loaders.LOAD_PAGES.ordinal(), extras, this);
    }

    public abstract int getSelectedPageTV();
}
