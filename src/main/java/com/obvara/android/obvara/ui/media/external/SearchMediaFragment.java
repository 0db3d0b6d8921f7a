/*
 * Hosts a three-page search screen for images, videos and songs, where the user types a query,
 * picks at most one result and adds it to the post held by the host activity. A tab row and a
 * ViewPager stay in step: a tab click sets the pager's page, and a page change selects the tab,
 * sets the search hint and sends a screen view. Pressing Enter with more than two characters marks
 * the other pages as stale in shouldChange and tells the visible page to load the query. Each page
 * later asks hasChanged, which reports its flag and clears it. Taps on results arrive in update,
 * which keeps checkedPositions (saved across recreation) and mSearchResultList in step and
 * refreshes the action mode. addMediaObject turns the stored result into a media object for the
 * post.
 */
package com.obvara.android.obvara.ui.media.external;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.view.ActionMode;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.obvara.android.obvara.ObvaraMainActivity;
import com.obvara.android.obvara.R;
import com.obvara.android.obvara.customposts.ui.DefaultPostFragment;
import com.obvara.android.obvara.ui.media.MitoMediaFragment;
import com.obvara.android.obvara.ui.media.external.page.SearchMediaPageFragment;
import com.obvara.android.obvara.widgets.ObvaraTabManager;
import com.obvara.android.obvara.widgets.ObservableExternalMediaPageSubject;
import com.obvara.android.obvara.widgets.android.SparseBooleanArrayParcelable;
import com.obvara.android.obvara.widgets.views.ObvaraTab;
import com.obvara.android.mito.MitoApplication;
import com.obvara.android.mito.model.search.FlickrSearchResult;
import com.obvara.android.mito.model.search.GroovesharkSearchResult;
import com.obvara.android.mito.model.search.SearchResult;
import com.obvara.android.mito.model.search.YouTubeSearchResult;
import com.obvara.android.mito.post.MitoMediaObject;
import com.obvara.android.mito.util.MediaUtils;
import com.obvara.android.mito.util.ViewUtils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Iterator;

public class SearchMediaFragment extends MitoMediaFragment implements ObservableExternalMediaPageSubject, ActionMode.Callback
{
	/**
	 * Number of pager pages; getCount returns it, and shouldChange has one flag per page, indexed
	 * by the position constants 0 to 2.
	 */
	private static final int CANT_SLIDES_SEARCH_MEDIA = 3;

	private static final int IMAGES_POSITION = 0;
	private static final int VIDEOS_POSITION = 1;
	private static final int SONGS_POSITION  = 2;

	/**
	 * Bundle key under which checkedPositions is saved in onSaveInstanceState and read back in
	 * onCreate.
	 */
	public static final String CHECKED_POSITIONS = "CHECKED_POSITIONS";

	/**
	 * With this true, update clears every page's checks before applying a tap, so at most one
	 * result across all pages is ever checked.
	 */
	private static final boolean SINGLE_CHOICE_MODE = true;

	/**
	 * Delay in milliseconds before onResume focuses the search field and shows the keyboard.
	 */
	private final int delayMillis = 450;

	private EditText searchEditText;
	private ViewPager mViewPager;

	/**
	 * Holds only the pages the adapter currently has: getItem and instantiateItem add them and
	 * destroyItem removes them. getFragment returns null for a page that is not held.
	 */
	private HashMap<Integer, SearchMediaPageFragment> mPageReferenceMap = new HashMap<Integer, SearchMediaPageFragment>();
	private SearchMediaAdapter searchAdapter;
	private ObvaraTabManager tabManager;

	private Handler handler;

	/**
	 * Checked adapter positions keyed by pager page index; a page gets its entry the first time
	 * update runs for it.
	 */
	protected SparseArray<SparseBooleanArrayParcelable> checkedPositions = new SparseArray<SparseBooleanArrayParcelable>();

	/**
	 * One flag per page: a new search sets it for every page but the visible one, and hasChanged
	 * reads and clears it, so each stale page sees the new query once.
	 */
	private boolean[] shouldChange = new boolean[CANT_SLIDES_SEARCH_MEDIA];

	/**
	 * Selected results keyed by URL; update empties it on every tap, so it holds at most the one
	 * result now checked, which getCurrentItem reads.
	 */
	private HashMap<String, SearchResult> mSearchResultList = new HashMap<String, SearchResult>();

	private View.OnClickListener onImagesButtonClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			mViewPager.setCurrentItem(IMAGES_POSITION);
		}
	};

	private View.OnClickListener onVideosButtonClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			mViewPager.setCurrentItem(VIDEOS_POSITION);
		}
	};

	private View.OnClickListener onSongsButtonClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			mViewPager.setCurrentItem(SONGS_POSITION);
		}
	};

	/**
	 * Both swipes and tab clicks end here, keeping the selected tab, hint and analytics screen in
	 * step with the pager.
	 */
	private ViewPager.OnPageChangeListener mediaPageListener = new ViewPager.OnPageChangeListener()
	{
		@Override
		public void onPageSelected(int arg0)
		{
			// For page 1 the hint becomes "Search Videos"; an index outside 0 to 2 leaves just
			// "Search " and sends no screen view.
			StringBuilder hintSearchText = new StringBuilder("Search ");
			
			tabManager.setSelectedTab(arg0);
			
			switch (arg0) {
			case IMAGES_POSITION:
				hintSearchText.append("Images");
				sendScreenView("flickr_search");
				break;			
			case VIDEOS_POSITION:
				hintSearchText.append("Videos");
				sendScreenView("youtube_search");
				break;
			case SONGS_POSITION:
				hintSearchText.append("Songs");
				sendScreenView("grooveshark_search");
				break;
			}
			
			searchEditText.setHint(hintSearchText.toString());			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2)
		{
		}

		@Override
		public void onPageScrollStateChanged(int arg0)
		{
		}
	};

	/**
	 * Stores the header view id under "HEADER_ID" in the arguments bundle, which the framework
	 * keeps when it recreates the fragment.
	 */
	public static SearchMediaFragment newInstance(final int headerViewID)
	{
		final Bundle args = new Bundle();
		args.putInt("HEADER_ID", headerViewID);

		final SearchMediaFragment searchMediaFragment = new SearchMediaFragment();
		searchMediaFragment.setArguments(args);

		return searchMediaFragment;
	}	
	
	@Override
	public void onCreate (final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Restores checks saved by onSaveInstanceState; the empty array stays when nothing was
		// saved.
		if (savedInstanceState != null) {
			final SparseArray<SparseBooleanArrayParcelable> positions = savedInstanceState.getSparseParcelableArray(CHECKED_POSITIONS);

			if (positions != null) checkedPositions = positions;
		}
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		final View view =  inflater.inflate(R.layout.search_media_fragment, container, false);

		((ObvaraMainActivity) getActivity()).setPagerEnabled(false);
		
		// Resets every stale flag to false before any page is created.
		init();

		mViewPager = (ViewPager) view.findViewById(R.id.search_media_view_pager);
		// With three pages, a limit of 2 lets the pager keep every page alive once created,
		// whichever page is current.
		mViewPager.setOffscreenPageLimit(2);

		searchEditText = (EditText) view.findViewById(R.id.search_media_edit_text);

		final ObvaraTab imagesTab = (ObvaraTab) view.findViewById(R.id.search_media_images_button);
		final ObvaraTab videosTab = (ObvaraTab) view.findViewById(R.id.search_media_videos_button);
		final ObvaraTab songsTab  = (ObvaraTab) view.findViewById(R.id.search_media_songs_button);
				
		tabManager = new ObvaraTabManager();
		
		tabManager.addTab(imagesTab);
		tabManager.addTab(videosTab);
		tabManager.addTab(songsTab);
		
		// Selects the first tab by hand to match the pager's starting page, since the page
		// listener is attached only afterwards.
		tabManager.setSelectedTab(0);
		
		searchAdapter = new SearchMediaAdapter(getFragmentManager());

		mViewPager.setAdapter(searchAdapter);
		mViewPager.setOnPageChangeListener(mediaPageListener);

		imagesTab.setOnClickListener(onImagesButtonClickListener);
		imagesTab.setSelected(true);
		
		videosTab.setOnClickListener(onVideosButtonClickListener);
		
		songsTab.setOnClickListener(onSongsButtonClickListener);

		// Searches on Enter key-down only; other keys and key-up return false so the field keeps
		// editing normally.
		searchEditText.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				boolean handled = false;
				
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
					
					String searchText = searchEditText.getText().toString();					
					// Queries of two characters or fewer are ignored: "ab" does nothing while
					// "abc" searches.
					if ((searchEditText.getText() != null) && (searchText.length() > 2)) {
						
						// Marks the other pages stale and clears all checks before the visible
						// page loads the new query.
						updateShouldChange();
						
						int currentItem = mViewPager.getCurrentItem();
						
						// Looks the page up in the map that the adapter's instantiateItem and
						// destroyItem maintain.
						SearchMediaPageFragment currentFragment = searchAdapter.getFragment(currentItem);
						currentFragment.loadData(searchText);
						
						ViewUtils.hideKeyboard(getActivity(), searchEditText);
						
						handled = true;
					}
				}
				
				return handled;
			}
		});

		
		return view;
	}

	/**
	 * Uses the pager's current page, not the argument, and resets that page's flag, so it answers
	 * true at most once per search.
	 */
	@Override
	public boolean hasChanged(final Object object)
	{
		final int currentItem = mViewPager.getCurrentItem();
		final boolean changed = shouldChange[currentItem];
		
		shouldChange[currentItem] = false;

		return changed;
	}

	/**
	 * Only the visible page receives activity results forwarded from here.
	 */
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		final int currentItem = mViewPager.getCurrentItem();
		final SearchMediaPageFragment fragment = searchAdapter.getFragment(currentItem);
		fragment.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Toggles one result on the visible page. Example: with position 4 checked on page 1, tapping
	 * 4 clears all checks and the list and deletes 4, leaving none; tapping 7 instead clears all,
	 * finds a total of 0, checks 7 and stores its result by URL. Either way the action mode is
	 * then refreshed with the new count of 0 or 1.
	 */
	@Override
	public void update (final int adapterPosition, final SearchResult searchResult)
	{
		final int fragmentPosition = mViewPager.getCurrentItem();
		
		if (checkedPositions.get(fragmentPosition) == null) checkedPositions.put(fragmentPosition, new SparseBooleanArrayParcelable());

		final SparseBooleanArrayParcelable currentFragmentCheckedPositions = checkedPositions.get(fragmentPosition);
		
		// Read before clearing, since clearCheckedPositions would wipe the answer.
		final boolean found = currentFragmentCheckedPositions.get(adapterPosition);
		
		if (SINGLE_CHOICE_MODE) clearCheckedPositions();
		
		mSearchResultList.clear();

		if (found) {
			currentFragmentCheckedPositions.delete(adapterPosition);
			mSearchResultList.remove(searchResult.getUrl());
		} else {
			// After the single-choice clear this is 0, so the tap is accepted; the limit of one
			// only takes effect when single-choice mode is off.
			final int totalSize = getTotalCheckedPositions();

			if (totalSize < 1) {
				mSearchResultList.put(searchResult.getUrl(), searchResult);
				currentFragmentCheckedPositions.put(adapterPosition, true);
			}
		}

		startActionMode(getTotalCheckedPositions());
	}
	
	/**
	 * Adds a media object chosen in a preview directly to the post, ends any open action mode,
	 * then pops this fragment off the parent post fragment.
	 */
	@Override
	public void updateAndUse(MitoMediaObject mitoMediaObject)
	{
		mUseMediaObjectFromPreview = true;
		
		if (mActionMode != null) {
			mActionMode.finish();
		}
		
		addMediaObjectToPostObject(mitoMediaObject);
		
		((DefaultPostFragment)getParentFragment()).popFragment();
	}

	/**
	 * Sums checked entries over all pages; null entries count as zero.
	 */
	private int getTotalCheckedPositions ()
	{
		int totalSize = 0;

		for (int i = 0; i < checkedPositions.size(); i++) {
			final int index = checkedPositions.keyAt(i);
			final SparseBooleanArrayParcelable fragmentPositions = checkedPositions.get(index);

			if (fragmentPositions != null) totalSize += fragmentPositions.size();
		}

		return totalSize;
	}

	/**
	 * Empties each page's set but keeps the page keys, so checkedPositions.get for that page is
	 * still non-null afterwards.
	 */
	private void clearCheckedPositions ()
	{
		for (int i = 0; i < checkedPositions.size(); i++) {
			final int index = checkedPositions.keyAt(i);

			final SparseBooleanArrayParcelable fragmentPositions = checkedPositions.get(index);

			if (fragmentPositions != null) {
				fragmentPositions.clear();
			}
		}		
	}
	
	/**
	 * Returns the first entry the iterator yields, or null when the list is empty; because update
	 * keeps at most one entry, that entry is the selected result.
	 */
	private SearchResult getCurrentItem()
	{
		SearchResult result = null;

		final Iterator<String> iterator = mSearchResultList.keySet().iterator();
		
		if (iterator.hasNext()) {
			final String id = iterator.next();
			result = mSearchResultList.get(id);
		}
		
		return (result);
	}

	/**
	 * Answers for the visible page only; a page with no entry yet has nothing checked.
	 */
	@Override
	public boolean isCheckedPosition (final int position)
	{
		final SparseBooleanArrayParcelable currentFragmentCheckedPositions = checkedPositions.get(mViewPager.getCurrentItem());
		
		return ((currentFragmentCheckedPositions != null) && (currentFragmentCheckedPositions.get(position)));
	}
	
	@Override
	public CharSequence getSearchText ()
	{
		return (searchEditText.getText());
	}
	
	private void init ()
	{
		for (int i = 0; i < shouldChange.length; i++) {
			shouldChange[i] = false;
		}
	}
	
	/**
	 * The visible page's flag is left as it was, because the key listener loads the query on that
	 * page directly.
	 */
	private void updateShouldChange ()
	{
		clearCheckedPositions();

		for (int i = 0; i < shouldChange.length; i++) {

			if (i != mViewPager.getCurrentItem()) {
				shouldChange[i] = true;
			}
		}
	}
	
	@Override
	public void onResume ()
	{
		super.onResume();

	      handler = new Handler();

	      // Focus and keyboard are deferred by delayMillis; onPause removes the pending runnable
	      // so it cannot run while paused.
	      handler.postDelayed(new Runnable() {
	          public void run() {	
	      		searchEditText.requestFocus();
	      		ViewUtils.showKeyboard(getActivity(), searchEditText);
	          }
	      }, delayMillis);		

	  	// Refreshes the action mode from the current check count, which may include checks
	  	// restored from saved state.
	  	startActionMode(getTotalCheckedPositions());
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		((ObvaraMainActivity)getActivity()).didFinishPickingMedia();
	}
	
	@Override
	public void onPause ()
	{
		super.onPause();

		if (handler != null) handler.removeCallbacksAndMessages(null);

		ViewUtils.hideKeyboard(getActivity(), searchEditText);
		
		// The activity's pager is turned back on only when the fragment is being removed, not on a
		// plain pause.
		if (isRemoving()) {
			((ObvaraMainActivity) getActivity()).setPagerEnabled(true);
		}
	}

	private void sendScreenView (final String screen)
	{
		final Tracker	mTracker = ((MitoApplication) getActivity().getApplication()).getTracker();
		
		mTracker.setScreenName(screen);
		mTracker.send(new HitBuilders.AppViewBuilder().build());		
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		outState.putSparseParcelableArray(CHECKED_POSITIONS, checkedPositions);
	}

	@Override
	public int getButtonID ()
	{
		return (0);
	}

	@Override
	protected void addMediaObject() {
		// Passing null makes addMediaObjectToPostObject build the object from the stored
		// selection.
		addMediaObjectToPostObject(null);
	}

	/**
	 * With a given object, adds it as is; with null, converts the one stored result according to
	 * its type, and adds nothing when no result is selected.
	 */
	private void addMediaObjectToPostObject(MitoMediaObject mitoMediaObject)
	{
		if (mitoMediaObject != null) {
			
			((ObvaraMainActivity) getActivity()).addToPostObject(mitoMediaObject);
			
		} else {
			
			final SearchResult searchResult = getCurrentItem();
			
			if (searchResult != null) {
	
				// Each cast follows a type check, so the result's class must match the type it
				// reports.
				if (MediaUtils.isFlickrType(searchResult.getType())) mitoMediaObject = MitoMediaObject.flickrImageFromSearch((FlickrSearchResult) searchResult);
				else if (MediaUtils.isYouTubeType(searchResult.getType())) mitoMediaObject  = MitoMediaObject.youTubeVideoFromSearch((YouTubeSearchResult) searchResult);
				else if (MediaUtils.isGrooveSharkType(searchResult.getType())) mitoMediaObject = MitoMediaObject.groovesharkSongFromSearch((GroovesharkSearchResult) searchResult);
				
				((ObvaraMainActivity) getActivity()).addToPostObject(mitoMediaObject);
			}
		}
	}
	
	/**
	 * Creates the three pages and records live ones in mPageReferenceMap, so the outer fragment
	 * can reach the visible page by index.
	 */
	public class SearchMediaAdapter extends FragmentStatePagerAdapter
	{
		public SearchMediaAdapter (final FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public SearchMediaPageFragment getItem (final int position)
		{
			// Each new page gets its index and the search field's current text, and this fragment
			// as the observable it reports to.
			final SearchMediaPageFragment fragment = SearchMediaPageFragment.newInstance(position, searchEditText.getText());
			fragment.setObservable(SearchMediaFragment.this);
			
			mPageReferenceMap.put(position, fragment); 
			
			return fragment;
		}

		@Override
		public int getCount ()
		{
			return (CANT_SLIDES_SEARCH_MEDIA);
		}

		@Override
		public Object instantiateItem(final ViewGroup container, final int position)
		{
			// Also records pages the fragment manager restores from saved state, because getItem
			// is not called for those.
			final SearchMediaPageFragment fragment = (SearchMediaPageFragment) super.instantiateItem(container, position);
			mPageReferenceMap.put(position, fragment);
			return fragment;
		}

		@Override
		public void destroyItem(final ViewGroup container, final int position, final Object object)
		{
			super.destroyItem(container, position, object);
			// Drops the reference, so getFragment returns null for a destroyed page.
			mPageReferenceMap.remove(position);
		}

		public SearchMediaPageFragment getFragment(final int key)
		{
			return(mPageReferenceMap.get(key));
		}
	}
}
