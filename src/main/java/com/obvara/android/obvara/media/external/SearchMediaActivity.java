/*
 * Hosts a two-page media search screen, with videos on page 0 and images on page 1, in a ViewPager
 * under a search box. Pressing Enter sends the box's text to the current page's fragment. The
 * activity is the observable subject for those fragments: they report taps through update, ask
 * isCheckedPosition and hasChanged, and read getSearchText. Checked items are kept per page in
 * checkedPositions, capped at one item overall, and mirrored by URL in mSearchResultList, whose
 * size drives the contextual action mode. Checked state survives recreation through the
 * saved-instance bundle, and shouldChange flags tell the page that was not searched to reload when
 * it next asks.
 */
package com.obvara.android.obvara.media.external;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.view.ActionMode;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.obvara.android.obvara.ObvaraApplication;
import com.obvara.android.obvara.MitoMediaActivity;
import com.obvara.android.obvara.R;
import com.obvara.android.obvara.media.external.page.SearchMediaPageFragment;
import com.obvara.android.obvara.model.search.ResultHolder;
import com.obvara.android.obvara.post.MediaObject;
import com.obvara.android.obvara.post.PostObject;
import com.obvara.android.obvara.util.ViewUtils;
import com.obvara.android.obvara.widgets.ObvaraTabManager;
import com.obvara.android.obvara.widgets.ObservableExternalMediaPageSubject;
import com.obvara.android.obvara.widgets.android.CustomFragmentStatePagerAdapter;
import com.obvara.android.obvara.widgets.android.SparseBooleanArrayParcelable;
import com.obvara.android.obvara.widgets.views.ObvaraTab;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class SearchMediaActivity extends MitoMediaActivity implements ObservableExternalMediaPageSubject, ActionMode.Callback {

    /**
     * Page indices match the order the tabs are added in onCreate, videos first, so
     * tabManager.setSelectedTab(position) lines up.
     */
    public static final int IMAGES_POSITION = 1;
    public static final int VIDEOS_POSITION = 0;
    public static final String CHECKED_POSITIONS = "CHECKED_POSITIONS";
    /**
     * Number of pager pages, and also the length of shouldChange.
     */
    private final static int CANT_SLIDES_SEARCH_MEDIA = 2;
    private static final boolean SINGLE_CHOICE_MODE = true;

    /**
     * Delay in milliseconds before onResume focuses the search box and shows the keyboard.
     */
    private final int delayMillis = 450;
    private ObvaraTabManager tabManager;
    /**
     * Maps a page index to the item positions checked on that page.
     */
    protected SparseArray<SparseBooleanArrayParcelable> checkedPositions = new SparseArray<SparseBooleanArrayParcelable>();
    private boolean shouldChange[] = new boolean[CANT_SLIDES_SEARCH_MEDIA];
    /**
     * Keyed by result URL, and update leaves at most one entry, which is the current selection.
     */
    private HashMap<String, ResultHolder> mSearchResultList = new HashMap<String, ResultHolder>();

    private ViewPager mViewPager;
    private EditText searchEditText;
    private SearchMediaAdapter searchAdapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_media_fragment);
        if(savedInstanceState != null){
            SparseArray<SparseBooleanArrayParcelable> savedArray = savedInstanceState.getSparseParcelableArray(CHECKED_POSITIONS);
            // A bundle without the array keeps the empty one created at field initialisation.
            if(savedArray != null)
                checkedPositions = savedArray;
        }
        init();

        mViewPager = (ViewPager) findViewById(R.id.search_media_view_pager);
        searchEditText = (EditText) findViewById(R.id.search_media_edit_text);
        ObvaraTab imagesTab = (ObvaraTab) findViewById(R.id.search_media_images_button);
        ObvaraTab videosTab = (ObvaraTab) findViewById(R.id.search_media_videos_button);

        tabManager = new ObvaraTabManager();
        tabManager.addTab(videosTab);
        tabManager.addTab(imagesTab);
        searchAdapter = new SearchMediaAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(searchAdapter);
        mViewPager.setOnPageChangeListener(mediaPageListener);

        imagesTab.setOnClickListener(onImagesButtonClickListener);
        videosTab.setOnClickListener(onVideosButtonClickListener);
        // Page 0 is the pager's starting page, so the videos tab starts selected.
        videosTab.setSelected(true);

        searchEditText.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Enter is handled, and a search needs at least three
                // characters, e.g. "cat" searches but "ca" does not. Otherwise false is returned
                // so the EditText handles the key.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            String searchText = searchEditText.getText().toString();
                            if (searchEditText.getText() != null && searchText.length() > 2) {
                                // Marks the other page as stale before the current page loads
                                // directly.
                                updateShouldChange();
                                int currentPage = mViewPager.getCurrentItem();
                                SearchMediaPageFragment fragment = (SearchMediaPageFragment) searchAdapter.getFragmentForPosition(currentPage, mViewPager);
                                fragment.loadData(searchText);
                                ViewUtils.hideKeyboard(SearchMediaActivity.this, searchEditText);
                                return true;
                            }
                            break;
                        default:
                            break;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public boolean hasChanged(Object caller) {
        int currentPosition = mViewPager.getCurrentItem();
        boolean result = shouldChange[currentPosition];
        shouldChange[currentPosition] = false;
        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        int currentPage = mViewPager.getCurrentItem();
        SearchMediaPageFragment fragment = (SearchMediaPageFragment) searchAdapter.getFragmentForPosition(currentPage, mViewPager);
        // The result is forwarded to whichever page is showing, since this activity received it.
        fragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void update(int position, ResultHolder holder) {
        int currentPage = mViewPager.getCurrentItem();

        if (checkedPositions.get(currentPage) == null)
            checkedPositions.put(currentPage, new SparseBooleanArrayParcelable());

        SparseBooleanArrayParcelable currentCheckedPositions = checkedPositions.get(currentPage);

        // Read before clearing, because clearCheckedPositions wipes this page's set too.
        boolean isChecked = currentCheckedPositions.get(position);
        clearCheckedPositions();

        mSearchResultList.clear();

        if (isChecked) {
            currentCheckedPositions.delete(position);
            mSearchResultList.remove(holder.getUrl());
        } else {
            // After the clear the total is always 0 here, which is what caps the selection at one
            // item.
            if (getTotalCheckedPositions() < 1) {
                mSearchResultList.put(holder.getUrl(), holder);
                currentCheckedPositions.put(position, true);
            }
        }

        startActionMode(getTotalCheckedPositions());
    }

    @Override
    public void updateAndUse(MediaObject mediaObject) {

        // Sets the inherited flag before closing the contextual bar, then adds the given object
        // straight to the post without using the checked selection.
        mUseMediaObjectFromPreview = true;
        closeContextualBar();

        addMediaObjectToPostObject(mediaObject);
    }

    private int getTotalCheckedPositions() {
        int total = 0;
        int currentKey;

        // Sums the checked counts of every page's set.
        for (int pos = 0; pos < checkedPositions.size(); pos++) {
            currentKey = checkedPositions.keyAt(pos);
            SparseBooleanArrayParcelable customTypeArray = checkedPositions.get(currentKey);
            if (customTypeArray != null) {
                total += customTypeArray.size();
            }
        }
        return total;
    }

    private void clearCheckedPositions() {
        int currentKey;

        // Empties each page's set but keeps the page entries in the SparseArray.
        for (int pos = 0; pos < checkedPositions.size(); pos++) {
            currentKey = checkedPositions.keyAt(pos);
            SparseBooleanArrayParcelable customTypeArray = checkedPositions.get(currentKey);
            if (customTypeArray != null) {
                customTypeArray.clear();
            }
        }
    }

    private ResultHolder getCurrentItem() {

        // Returns the first entry found, which is the selection since the map holds at most one,
        // or null when nothing is selected.
        for (String key : mSearchResultList.keySet()) {
            return mSearchResultList.get(key);
        }

        return null;
    }

    private void addMediaObjectToPostObject(MediaObject mediaObject) {
        if (mediaObject != null) {
            // A null object is ignored, so nothing is added.
            PostObject.getInstance(this).addMediaObject(mediaObject);
        }
    }

    @Override
    protected void addMediaObjectToPostObject() {

        // Only the first selected ResultHolder is stored
        ResultHolder resultHolder = getCurrentItem();

        if(resultHolder != null) {
            // A null result from makeInternetMediaObject is skipped, so nothing is added to the
            // post.
            MediaObject mediaObject = MediaObject.makeInternetMediaObject(resultHolder);

            if (mediaObject != null) {
                PostObject.getInstance(this).addMediaObject(mediaObject);
            }
        }
    }

    @Override
    public boolean isCheckedPosition(int position) {
        int currentPage = mViewPager.getCurrentItem();
        SparseBooleanArrayParcelable currentCheckedPositions = checkedPositions.get(currentPage);
        // A page that never had a tap has no set and reports every position as unchecked.
        return currentCheckedPositions != null && currentCheckedPositions.get(position);
    }

    @Override
    public CharSequence getSearchText() {
        return searchEditText.getText();
    }

    private void init() {
        for (int i = 0; i < shouldChange.length; i++) {
            shouldChange[i] = false;
        }
    }

    private void updateShouldChange() {
        // Checks on both pages are dropped because a new search replaces their result lists.
        clearCheckedPositions();
        for (int i = 0; i < shouldChange.length; i++) {
            // The current page is not flagged because the key handler loads it right away.
            if (i != mViewPager.getCurrentItem())
                shouldChange[i] = true;
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        final Handler handler = new Handler();
        // Runs on the main thread after 450 ms, and the action mode is restarted with the restored
        // count, e.g. 1 after rotation with one item checked.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                searchEditText.requestFocus();
                ViewUtils.showKeyboard(SearchMediaActivity.this, searchEditText);
            }
        }, delayMillis);

        startActionMode(getTotalCheckedPositions());

    }

    private void sendScreenView(final String screenName) {
        final Tracker tracker = ((ObvaraApplication) getApplication()).getTracker();
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.AppViewBuilder().build());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The literal matches CHECKED_POSITIONS, the key onCreate reads with, so both must stay
        // equal.
        outState.putSparseParcelableArray("CHECKED_POSITIONS", checkedPositions);
    }

    private View.OnClickListener onVideosButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mViewPager.setCurrentItem(VIDEOS_POSITION);
        }
    };

    private View.OnClickListener onImagesButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mViewPager.setCurrentItem(IMAGES_POSITION);
        }
    };

    private ViewPager.OnPageChangeListener mediaPageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(final int position) {
            // The hint becomes "Search Videos" or "Search Images", and a screen view is sent under
            // the matching name.
            final StringBuilder builder = new StringBuilder("Search ");
            // Set selected tab indicator
            tabManager.setSelectedTab(position);
            switch (position) {
                case VIDEOS_POSITION:
                    builder.append("Videos");
                    sendScreenView("youtube_search");
                    break;
                case IMAGES_POSITION:
                    builder.append("Images");
                    sendScreenView("flickr_search");
                    break;
            }
            // Notify current fragment.
            SearchMediaPageFragment fragment = (SearchMediaPageFragment) searchAdapter.getFragmentForPosition(position, mViewPager);
            fragment.onPageSelected();
            searchEditText.setHint(builder.toString());
        }

        @Override
        public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(final int state) {

        }
    };

    /**
     * Search Media Adapter
     */
    public class SearchMediaAdapter extends CustomFragmentStatePagerAdapter {

        public SearchMediaAdapter(final FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public SearchMediaPageFragment getItem(final int position) {
            // Each page starts with its index and the current search text, so a page built after a
            // search gets that query, and it reports back to this activity.
            SearchMediaPageFragment searchMediaFragment = SearchMediaPageFragment.newInstance(position, searchEditText.getText());
            searchMediaFragment.setObservable(SearchMediaActivity.this);
            return searchMediaFragment;
        }

        @Override
        public int getCount() {
            return CANT_SLIDES_SEARCH_MEDIA;
        }

    }

}
