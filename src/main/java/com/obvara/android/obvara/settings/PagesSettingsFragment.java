/*
 * Shared base for settings screens of accounts that publish to pages: it refreshes user
 * information through a cancellable HTTP loader and sends the user to a separate page-picker
 * activity. A pull-to-refresh calls loadUserInformation, which restarts the loader, and
 * onLoadFinished ends the refresh spinner. Cancelling the loading dialog closes the whole
 * activity. When the fragment's arguments carry SHOW_PAGES_DIALOG, a broadcast receiver is live
 * between onResume and onPause and offers to open the picker when no page is selected. Subclasses
 * supply the layout id of the selected-page text view, and tapping it opens the picker.
 */
package com.obvara.android.obvara.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.TextView;

import com.obvara.android.obvara.MitoEngine;
import com.obvara.android.obvara.R;
import com.obvara.android.obvara.api.RequestsHelper;
import com.obvara.android.obvara.authentication.AuthenticationManager;
import com.obvara.android.obvara.authentication.AuthenticationManagerFactory;
import com.obvara.android.obvara.http.HttpLoader;
import com.obvara.android.obvara.http.HttpResponse;
import com.obvara.android.obvara.model.socialaccounts.PagesAccount;
import com.obvara.android.obvara.model.socialaccounts.SocialAccountIdentifier;
import com.obvara.android.obvara.settings.headers.HeaderFragment;
import com.obvara.android.obvara.settings.headers.HeaderIconActionFragment;
import com.obvara.android.obvara.ui.MitoAnimationHelper;
import com.obvara.android.obvara.util.DialogUtils;

public abstract class PagesSettingsFragment extends CustomSettingsFragment implements LoaderManager.LoaderCallbacks<HttpResponse> {
    /**
     * Request code used by toSelectPage for the page-picker activity's result.
     */
    private final int REQUEST_CODE_CHANGE_PAGE = 125;
    protected HeaderIconActionFragment headerFragment;
    /**
     * Given to every HttpLoader built in onCreateLoader, so cancelling the loading dialog ends the
     * host activity rather than leaving it without data.
     */
    private DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            getActivity().finish();
        }
    };
    private TextView selectedPageTv;
    /**
     * Listens for the "show_pages_dialog" action and does nothing unless the account's plugin has
     * a pages plugin; otherwise it asks whether to pick a page, where yes opens the picker and no
     * goes back.
     */
    private BroadcastReceiver noPagesSelectedBr = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String kind = mSocialAccount.getKind();

            if (MitoEngine.getInstance(getActivity()).getPluginByKind(kind).getPagesPlugin() != null) {
                String message;

                // The message follows the account kind: facebook and googleplus have their own
                // strings, and every other kind gets the LinkedIn text.
                if ("facebook".equals(kind)) {
                    message = getString(R.string.add_pages_fb_suggestions);
                } else if ("googleplus".equals(kind)) {
                    message = getString(R.string.add_pages_gp_suggestions);
                } else {
                    message = getString(R.string.add_pages_li_suggestions);
                }

                DialogUtils.showDialogCancelDone(
                        getActivity(),
                        getString(R.string.obvara),
                        message,
                        R.string.yes,
                        R.string.no,
                        new DialogUtils.OnDoneClickListener() {
                            @Override
                            public void onClickDoneDialog() {
                                toSelectPage();
                            }
                        },
                        new DialogUtils.OnCancelClickListener() {
                            @Override
                            public void onClickCancelDialog() {
                                getActivity().onBackPressed();
                            }
                        });
            }
        }
    };
    protected View.OnClickListener toSelectPageFragmentListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            toSelectPage();
        }
    };

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Subclasses must return an id present in this view, or the setOnClickListener call below
        // fails on null.
        selectedPageTv = (TextView) view.findViewById(getSelectedPageTV());
        selectedPageTv.setOnClickListener(toSelectPageFragmentListener);

    }

    public abstract int getSelectedPageTV();

    @Override
    public void onResume() {
        super.onResume();

        // The same argument check in onPause must stay identical to this one, so the receiver is
        // unregistered only when it was registered.
        if (getArguments() != null && getArguments().getBoolean("SHOW_PAGES_DIALOG", false)) {
            IntentFilter iF = new IntentFilter();
            iF.addAction("show_pages_dialog");

            getActivity().registerReceiver(noPagesSelectedBr, iF);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (getArguments() != null && getArguments().getBoolean("SHOW_PAGES_DIALOG", false)) {
            getActivity().unregisterReceiver(noPagesSelectedBr);
        }
    }

    @Override
    public boolean isPullEnabled() {
        return true;
    }

    @Override
    public void onRefresh() {
        super.onRefresh();

        loadUserInformation();
    }

    /**
     * Restarting rather than initialising the loader makes each refresh send a new request with
     * the current user id and token instead of reusing a finished result.
     */
    protected void loadUserInformation() {
        AuthenticationManager authenticationManager = AuthenticationManagerFactory.getAuthenticationManager(getActivity().getApplicationContext());
        Bundle request = RequestsHelper.getUserInformationRequest(authenticationManager.getUserID(), authenticationManager.getAccessToken());

        getLoaderManager().restartLoader(Loaders.LOAD_USER_INFORMATION_SETTINGS.ordinal(), request, this);
    }

    /**
     * The account must be a PagesAccount, which names the picker activity class; its identifier
     * travels in the "account_identifier" extra.
     */
    protected void toSelectPage() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), ((PagesAccount) getSocialAccount()).getChangePageActivityClass());
        intent.putExtra("account_identifier", SocialAccountIdentifier.buildFromSocialAccount(getSocialAccount()));

        startActivityForResult(intent, REQUEST_CODE_CHANGE_PAGE);

        // Applied after startActivityForResult so the slide animation replaces the default
        // transition of the new activity.
        MitoAnimationHelper.slideIn(getActivity());
    }

    @Override
    public Loader<HttpResponse> onCreateLoader(int id, Bundle args) {
        // Bundles without the URI key get no loader, and a null is returned in that case.
        if (args != null && args.containsKey("com.obvara.android.arg.uri")) {
            HttpLoader httpLoader = new HttpLoader(getActivity(), args);
            httpLoader.setCancelableRequestLoading(true);
            httpLoader.setOnCancelRequestListener(onCancelListener);

            return httpLoader;
        }

        return null;
    }

    @Override
    public void onLoadFinished(Loader<HttpResponse> loader, HttpResponse data) {
        stopRefresh();
    }

    @Override
    public void onLoaderReset(Loader<HttpResponse> loader) {

    }

    @Override
    protected HeaderFragment getCustomHeaderFragment() {
        // Kept in a field as well as returned, so subclasses can reach the header after it is
        // created.
        headerFragment = HeaderIconActionFragment.newInstance();
        return headerFragment;
    }

    /**
     * Loader ids are these constants' ordinals, so LOAD_USER_INFORMATION_SETTINGS is id 0;
     * reordering them changes the ids.
     */
    public enum Loaders {
        LOAD_USER_INFORMATION_SETTINGS,
        LOAD_PAGES,
    }
}
