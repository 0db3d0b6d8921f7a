/*
 * Lists a Google+ account's circles as toggleable rows and reloads the circles and pages from the
 * server. The account comes from the parent fragment, which must be a SocialAccountContainer. A
 * refresh goes through makeCirclesRequest, restartLoader, onCreateLoader (which builds an
 * HttpLoader), onLoadFinished, processCirclesAndPages and reloadCircles; the last step pushes the
 * account's circles back into the adapter. In settings mode the list is sized to its full content
 * and the parent is told when loading ends. Otherwise pull-to-refresh is enabled and the list gets
 * a fixed height.
 */
package com.obvara.android.obvara.settings.googleplus;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.obvara.android.obvara.R;
import com.obvara.android.obvara.UserProfileManager;
import com.obvara.android.obvara.api.RequestsHelper;
import com.obvara.android.obvara.authentication.AuthenticationManager;
import com.obvara.android.obvara.authentication.AuthenticationManagerFactory;
import com.obvara.android.obvara.http.HttpLoader;
import com.obvara.android.obvara.http.HttpResponse;
import com.obvara.android.obvara.model.Circle;
import com.obvara.android.obvara.model.socialaccounts.GooglePlusAccount;
import com.obvara.android.obvara.plugins.ui.custompost.MitoChildFragment;
import com.obvara.android.obvara.util.DialogUtils;
import com.obvara.android.obvara.util.ViewUtils;
import com.obvara.android.obvara.widgets.SocialAccountContainer;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlusCirclesFragment extends MitoChildFragment implements LoaderManager.LoaderCallbacks<HttpResponse> {


    private SwipeRefreshLayout pullToRefreshView;

    /**
     * Argument keys. newInstance stores the values in the fragment's arguments and onCreateView
     * reads them back, so they survive fragment recreation.
     */
    private static final String TITLE = "title";
    private static final String FROM_SETTINGS = "from_settings";

    public static GooglePlusCirclesFragment newInstance(boolean visible, boolean fromSettings, String title) {

        GooglePlusCirclesFragment fragment = new GooglePlusCirclesFragment();

        fragment.setVisible(visible);

        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putBoolean(FROM_SETTINGS, fromSettings);

        fragment.setArguments(args);

        return fragment;
    }



    private ListView circlesListView;
    private GooglePlusCirclesAdapter googlePlusCirclesAdapter;

    private boolean mFromSettings;
    private String mTitle;
    private GooglePlusAccount mSocialAccount;

    /**
     * Adapter indexes are offset by one because onCreateView adds a header row; for example, list
     * position 3 is adapter item 2.
     */
    private AdapterView.OnItemClickListener onCircleClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position 0 is the list header
            if (position == 0) {
                return;
            }
            Circle circle = (Circle) googlePlusCirclesAdapter.getItem(position - 1);
            // Deselecting the only selected circle is refused with a dialog, so at least one
            // circle always stays selected.
            if (googlePlusCirclesAdapter.getSelectedCount() == 1 && circle.isSelected()){
                String title = "Google+";
                DialogUtils.showDialogOk(getActivity(), title, getString(R.string.one_circle_at_least));
            } else {
                circle.setSelected(!circle.isSelected());
                googlePlusCirclesAdapter.setSelectedItem(circle);
                googlePlusCirclesAdapter.notifyDataSetChanged();
                // Only the post-customization flow flags the change. processCirclesAndPages clears
                // the flag again after a server reload.
                if (mFromSettings == false){// Modifying posts settings
                    mSocialAccount.getCustomPostCustomization().setCirclesHasChanged(true);
                }
            }
        }
    };



    /**
     * Instantiate the layout
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.google_plus_circles_fragment, container, false);
        mTitle = getArguments().getString(TITLE);
        mFromSettings = getArguments().getBoolean(FROM_SETTINGS);
        // The parent must implement SocialAccountContainer and hold a GooglePlusAccount, or these
        // casts throw ClassCastException.
        SocialAccountContainer socialAccountContainer = (SocialAccountContainer)getParentFragment();
        mSocialAccount = (GooglePlusAccount)socialAccountContainer.getSocialAccount();

        circlesListView = (ListView) view.findViewById(R.id.circlesList);
        googlePlusCirclesAdapter = new GooglePlusCirclesAdapter(getActivity(), "googleplus");
        View listHeader = getActivity().getLayoutInflater().inflate(R.layout.list_title, circlesListView, false);
        TextView title = (TextView) listHeader.findViewById(R.id.title);
        title.setText(mTitle);
        // The header is added before setAdapter, which older Android versions require. The header
        // is also why click positions are shifted by one.
        circlesListView.addHeaderView(listHeader);
        circlesListView.setAdapter(googlePlusCirclesAdapter);
        circlesListView.setOnItemClickListener(onCircleClickListener);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
		// Settings screens get no pull-to-refresh.
		if(!mFromSettings) {
			enablePullToRefresh();
		}
    }

    public void enablePullToRefresh(){
		// This guard also covers calls made before the view exists or in settings mode, so the
		// setEnabled call below always receives true.
		if(getView() == null || mFromSettings)
			return;

        pullToRefreshView = (SwipeRefreshLayout) getView().findViewById(R.id.refreshCircles);
        pullToRefreshView.setEnabled(!mFromSettings);

        // Colors of the refresh indicator
        pullToRefreshView.setColorSchemeColors(-16776961, -1, -16776961, -1);

        pullToRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                makeCirclesRequest();
            }
        });

        circlesListView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                /* ignore */
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                // Refresh is allowed only when the list is scrolled fully to the top: the first
                // visible position is 0 and the first child's top edge is at 0. A downward swipe
                // in the middle of the list therefore scrolls it instead of reloading. With no
                // child views, refresh stays disabled.
                boolean enable = false;
                if(circlesListView != null && circlesListView.getChildCount() > 0){
                    // check if the first item of the list is visible
                    boolean firstItemVisible = circlesListView.getFirstVisiblePosition() == 0;
                    // check if the top of the first item is visible
                    boolean topOfFirstItemVisible = circlesListView.getChildAt(0).getTop() == 0;
                    // enabling or disabling the refresh layout
                    enable = firstItemVisible && topOfFirstItemVisible;
                }
                if(pullToRefreshView != null) pullToRefreshView.setEnabled(enable);
            }
        });
	}

    public void loadCircles(List<Circle> circles) {
        int height;
        // The adapter is updated even when the view is gone; only the sizing below needs the view.
        googlePlusCirclesAdapter.updateCircles(circles);
        if(getView() == null)
            return;
        View baseView = getView().findViewById(R.id.root);
        if(mFromSettings) {
            // In settings, the list gets its full content height as measured by
            // ViewUtils.getListViewHeight, so it does not scroll inside the parent. The parent
            // must be a GooglePlusSettingsFragment, and it is told that loading finished.
            height = ViewUtils.getListViewHeight(circlesListView);

            ((GooglePlusSettingsFragment)getParentFragment()).onLoadCirclesFinished();
        } else {
            height = (int) getResources().getDimension(R.dimen.custom_child_fragment_height);
        }
        // The width always matches the parent; only the height depends on the mode.
        baseView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height));

    }


    @Override
    public Loader<HttpResponse> onCreateLoader(int i, final Bundle bundle) {
        Loader<HttpResponse> retour = null;
        // The progress bar is shown before the bundle is checked, so it is shown even when no
        // loader is created.
        if(getView() != null) { getView().findViewById(R.id.progressBarCircles).setVisibility(View.VISIBLE); }

        // Without the URI argument, no loader is built and null is returned.
        if(bundle != null && bundle.containsKey("com.obvara.android.arg.uri")){
            retour = new HttpLoader(getActivity(), bundle);
            ((HttpLoader)retour).setLoadingEnabled(false);
        }
        return retour;
    }

    @Override
    public void onLoadFinished(Loader<HttpResponse> httpResponseLoader, HttpResponse httpResponse) {
        if(getView() != null) { getView().findViewById(R.id.progressBarCircles).setVisibility(View.GONE); }
        processCirclesAndPages(httpResponse);
        // Stops the refresh spinner whether or not the response held circles.
        pullToRefreshView.setRefreshing(false);
    }

    @Override
    public void onLoaderReset(Loader<HttpResponse> httpResponseLoader) {

    }

    public void processCirclesAndPages(HttpResponse httpResponse) {
        JSONObject json;
        JSONArray circles;
        JSONArray pages;
        try {
            // If the data cannot be parsed, the catch below logs and reports the exception and
            // nothing on the account changes.
            json = new JSONObject(httpResponse.getData());
            // Both keys are optional. A missing array leaves that part of the account untouched;
            // for example, a response with only "circles" keeps the old pages.
            circles = json.optJSONArray("circles");

            pages = json.optJSONArray("pages");

            if (circles != null) {
                mSocialAccount.setCircles(circles);
                reloadCircles();
            }

            if (pages != null) {
                mSocialAccount.setPages(pages);
            }

            // Runs for every parsed response, even one with neither array, so the changed flag is
            // cleared after every successful parse.
            mSocialAccount.getCustomPostCustomization().setCirclesHasChanged(false);
        } catch (JSONException e) {
            Log.e("OBVARA ANDROID ", "Caught Exception", e);
            Crashlytics.getInstance().core.logException(e);
        }
    }

    protected void reloadCircles(){
        // Rebuilds the adapter from the account, so the list shows what the account now stores.
        loadCircles(mSocialAccount.getCircles());
    }

    public List<Circle> getCircles(){
        return googlePlusCirclesAdapter.getCirclesList();
    }

    protected void makeCirclesRequest() {
        AuthenticationManager authenticationManager = AuthenticationManagerFactory.getAuthenticationManager(getActivity());
        // The request identifies the user by access token and user id, plus the current profile's
        // organization, the network kind and this account's id.
        Bundle params = RequestsHelper.getPagesRequest(authenticationManager.getAccessToken(), authenticationManager.getUserID(), UserProfileManager.getInstance(getActivity()).getCurrentProfile().getOrganizationID(), "googleplus", mSocialAccount.getId());
        // restartLoader discards any existing loader with this id, so each refresh issues a new
        // request instead of redelivering the last result.
        getLoaderManager().restartLoader(Loaders.LOAD_PAGES.ordinal(), params, this);
    }

	@Override
    public int getButtonID() {
        return R.id.buttonCircles;
    }
    /**
     * Ordinals serve as loader ids; LOAD_PAGES is 0.
     */
    public enum Loaders {
        LOAD_PAGES
    }
}
