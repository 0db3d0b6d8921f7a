/*
 * Shows the user's Google+ circles as a selectable list beneath a title header. makeCirclesRequest
 * builds a network-pages request and restarts the loader, and onCreateLoader turns that into a
 * POST HttpLoader. onLoadFinished hands the response to the plugin, builds new Circle objects from
 * the plugin's list, and passes them to loadCircles, which fills the adapter and sizes the root
 * view. Opened from settings, the list height follows its content and the parent
 * GooglePlusSettingsFragment is notified. Otherwise the height is a fixed dimension, and
 * pull-to-refresh is allowed only when the list is scrolled to its top.
 */
package com.obvara.android.mito.settings.googleplus;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obvara.android.mito.MitoEngine;
import com.obvara.android.mito.authentication.AuthenticationManager;
import com.obvara.android.mito.authentication.AuthenticationManagerFactory;
import com.obvara.android.mito.http.ObvaraResponse;
import com.obvara.android.mito.http.HttpLoader;
import com.obvara.android.mito.model.Circle;
import com.obvara.android.mito.plugins.MitoPlugin;
import com.obvara.android.mito.plugins.impl.googleplus.GooglePlusPlugin;
import com.obvara.android.mito.plugins.ui.custompost.MitoChildFragment;
import com.obvara.android.mito.util.DialogUtils;
import com.obvara.android.mito.util.ViewUtils;
import com.obvara.android.mito.webservice.WSHelper;
import com.obvara.mito.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GooglePlusCirclesFragment extends MitoChildFragment implements LoaderManager.LoaderCallbacks<ObvaraResponse> {
	
	/**
	 * Argument keys written by newInstance and read back in onCreateView.
	 */
	private static final String FROM_SETTINGS = "from_settings";
	private static final String TITLE = "title";
	
	/**
	 * The ordinal of LOAD_PAGES is used as the loader id.
	 */
	public enum Loaders {
		LOAD_PAGES
	}
	
	private String mTitle;
	private boolean mFromSettings;
	private GooglePlusCirclesAdapter googlePlusCirclesAdapter;
	private ListView circlesListView;
	private SwipeRefreshLayout pullToRefreshView;
	
	/**
	 * Title and settings flag go into the arguments bundle; visibility is set directly on the new
	 * fragment.
	 */
	public static GooglePlusCirclesFragment newInstance(boolean shouldBeVisible, boolean fromSettings, String title) {
		GooglePlusCirclesFragment frag = new GooglePlusCirclesFragment();
		frag.setVisible(shouldBeVisible);
		Bundle args = new Bundle();
		args.putString(TITLE, title);
		args.putBoolean(FROM_SETTINGS, fromSettings);
		frag.setArguments(args);
		return frag;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		
		View googlePlusCirclesFragmentView = inflater.inflate(R.layout.google_plus_circles_fragment, container, false);
		
		// Requires the arguments set by newInstance; without them getArguments returns null.
		mTitle = getArguments().getString(TITLE);
		mFromSettings = getArguments().getBoolean(FROM_SETTINGS);
		
		circlesListView = (ListView)googlePlusCirclesFragmentView.findViewById(R.id.circlesList);
		googlePlusCirclesAdapter = new GooglePlusCirclesAdapter(getActivity(), "googleplus");
		View titleView = getActivity().getLayoutInflater().inflate(R.layout.list_title, circlesListView, false);
		TextView text = (TextView) titleView.findViewById(R.id.title);
		text.setText(mTitle);
		// The header takes list position 0, which shifts every circle by one in click positions.
		circlesListView.addHeaderView(titleView);
		circlesListView.setAdapter(googlePlusCirclesAdapter);
		circlesListView.setOnItemClickListener(onPrivacyItemClickListener);
		return googlePlusCirclesFragmentView;
	}
	
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // From settings the list is not refreshable, so pull-to-refresh is never set up.
        if (!mFromSettings) {
            enablePullToRefresh();
        }
    }
    
    /**
     * Enable pull-to-refresh
     */
    public void enablePullToRefresh() {
        // Without a view or when opened from settings, nothing is configured and pullToRefreshView
        // stays unset.
        if (getView() == null || mFromSettings) return;

        // Pull-to-refresh
        pullToRefreshView = (SwipeRefreshLayout) getView().findViewById(R.id.refreshCircles);
        // Always true past the guard above; the scroll listener below then narrows it.
        pullToRefreshView.setEnabled(!mFromSettings);
        pullToRefreshView.setColorSchemeColors(android.graphics.Color.BLUE, android.graphics.Color.WHITE, android.graphics.Color.BLUE, android.graphics.Color.WHITE);
        pullToRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                makeCirclesRequest();
            }
        });
        // Allows refresh only while the list is at its very top, so a downward drag in mid-list
        // scrolls instead of refreshing.
        circlesListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                boolean firstVisibleItemCond = circlesListView != null && circlesListView.getChildCount() > 0;
                boolean condition = false;
                if (firstVisibleItemCond) {
                	firstVisibleItemCond = circlesListView.getFirstVisiblePosition() == 0;
                	// Both checks must pass. First visible position 2 disables refresh, and so
                	// does position 0 with its top scrolled to -10. An empty list with no children
                	// also leaves it disabled.
                	boolean topOfFirstItemVisible = circlesListView.getChildAt(0).getTop() == 0;
                	condition = (firstVisibleItemCond && topOfFirstItemVisible) ? true : false;
                }
                if (pullToRefreshView != null) {                	
                	pullToRefreshView.setEnabled(condition);
                }
			}
		});
                
    }
	
	/**
	 * When we receive the result (information retrieved from webservice), we are populating the list view
	 */
	public void loadCircles(List<Circle> circlesList) {
		
		// The adapter is updated even without a view, so the data is kept for when a view exists.
		googlePlusCirclesAdapter.updateCircles(circlesList);
		
		if (getView() != null) {
			
			View circlesRootView = getView().findViewById(R.id.root);
			int listHeight;
			if (mFromSettings) {
				// From settings the parent must be a GooglePlusSettingsFragment, because the cast
				// on the next line depends on it.
				listHeight = ViewUtils.getListViewHeight(circlesListView);
				((GooglePlusSettingsFragment) getParentFragment()).onLoadCirclesFinished();
			} else {
				listHeight = (int) getResources().getDimension(R.dimen.custom_child_fragment_height);
			}
			// FrameLayout params are used, so the root view is expected to sit inside a
			// FrameLayout.
			FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, listHeight);
			circlesRootView.setLayoutParams(frameParams);
		}
	}
	
	private AdapterView.OnItemClickListener onPrivacyItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Position 0 is the title header and is ignored. Circles sit at position - 1, so a tap
			// on position 3 picks circle index 2.
			if(position != 0) {
				Circle circle = googlePlusCirclesAdapter.getItem(position - 1);
				// Refuses to deselect the only selected circle and shows a dialog instead, which
				// keeps at least one circle selected.
				if(googlePlusCirclesAdapter.getSelectedCount() == 1 && circle.isSelected()) {
					DialogUtils.showDialogOk(getActivity(), "Google+", getString(R.string.one_circle_at_least));
				} else {
					// Flips the tapped circle's selection, records it on the adapter, and redraws
					// the list.
					circle.setSelected(!circle.isSelected());
					googlePlusCirclesAdapter.setSelectedItem(circle);
					googlePlusCirclesAdapter.notifyDataSetChanged();
				}
			}
		}
	};

	@Override
	public Loader<ObvaraResponse> onCreateLoader(int id, Bundle args) {
		
		if (getView() != null) {
			// The progress bar is shown whenever a loader is created and hidden again in
			// onLoadFinished.
			getView().findViewById(R.id.progressBarCircles).setVisibility(View.VISIBLE);
		}
		
		HttpLoader loader = null;

		// The uri and params are read from the bundle built by WSHelper.getNetworkPagesRequest.
		// Without a uri no loader is made and null is returned.
		if (args != null && args.containsKey("com.obvara.android.arg.uri")) {
			Uri action = args.getParcelable("com.obvara.android.arg.uri");
			Bundle params = args.getParcelable("com.obvara.android.arg.params");

			loader = new HttpLoader(getActivity(), HttpLoader.HTTPVerb.POST, action, params);
		}

		return loader;
	}

	@Override
	public void onLoadFinished(Loader<ObvaraResponse> arg0, ObvaraResponse response) {
		
		if (getView() != null) {
			getView().findViewById(R.id.progressBarCircles).setVisibility(View.GONE);
		}
		pullToRefreshView.setRefreshing(false);
		
		//Set circle list items when response data is loaded
		GooglePlusPlugin plugin = (GooglePlusPlugin) MitoEngine.getInstance(getActivity()).getPluginByKind("googleplus");
		// The plugin replaces its circles and pages with the response data before the circles are
		// read back from it.
		plugin.overrideCirclesAndPages(response.getData());
		List<Circle> circles = plugin.getCirclesList();
		List<Circle> circleCopies = new ArrayList<Circle>();
		// The adapter receives a new list of new Circle objects built from the plugin's circles,
		// not the plugin's own list.
		for (Circle c : circles) {
			Circle clone = new Circle(c);
			circleCopies.add(clone);
		}
		loadCircles(circleCopies);
	}
	
	public List<Circle> getCircles() {
		// Returns null before the first load; afterwards it returns the adapter's list with the
		// user's current selections.
		return googlePlusCirclesAdapter.getCirclesList();
	}
	
	@Override
	public void onLoaderReset(Loader<ObvaraResponse> arg0) {
	}

	protected void makeCirclesRequest() {
		
		// The locale comes from the resource configuration, for example en_US, and is passed as
		// its string form.
		Locale currentLocale = getResources().getConfiguration().locale;
		
		AuthenticationManager authMgr = AuthenticationManagerFactory.getAuthenticationManager(getActivity());
		
		MitoPlugin plugin = MitoEngine.getInstance(getActivity()).getPluginByKind("googleplus");
		
		String accessToken = authMgr.getAccessToken();
		
		Bundle networkPagesRequest = WSHelper.getNetworkPagesRequest(accessToken, currentLocale.toString(),
				"googleplus", plugin.getLoggedInUserId());

		// restartLoader replaces any existing loader with this id, so each refresh runs the
		// request again with the new arguments.
		this.getLoaderManager().restartLoader(Loaders.LOAD_PAGES.ordinal(), networkPagesRequest, this);
	}

	@Override
	public int getButtonID() {
		return R.id.buttonCircles;
	}

}
