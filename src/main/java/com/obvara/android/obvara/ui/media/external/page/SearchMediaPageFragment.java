/*
 * Base fragment for one page of an external media search, shown as a grid of thumbnails. Each
 * subclass supplies its adapter, loader id and request bundle. This class runs an HTTP GET loader
 * with that bundle and hands the body of a 200 response to the subclass through
 * onLoadSearchFinished. The query is read from the arguments, then from saved state, then from the
 * shared observable on each resume, and the observable also decides whether a new search is
 * needed. The adapter draws cells through a view holder and sends taps either into the
 * observable's selection or into a detail activity, whose result returns through onActivityResult.
 */
package com.obvara.android.obvara.ui.media.external.page;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.obvara.android.obvara.R;
import com.obvara.android.obvara.ui.media.IntentMediaBuilder;
import com.obvara.android.obvara.ui.media.external.page.image.SearchImagePageFragment;
import com.obvara.android.obvara.ui.media.external.page.song.SearchSongsPageFragment;
import com.obvara.android.obvara.ui.media.external.page.video.SearchVideoPageFragment;
import com.obvara.android.obvara.widgets.ObservableExternalMediaPageSubject;
import com.obvara.android.mito.MitoFragment;
import com.obvara.android.mito.http.ObvaraResponse;
import com.obvara.android.mito.http.HttpLoader;
import com.obvara.android.mito.model.search.SearchResult;
import com.obvara.android.mito.model.search.YouTubeSearchResult;
import com.obvara.android.mito.post.MitoMediaObject;
import com.obvara.android.mito.ui.MitoActivityIndicator;
import com.obvara.android.mito.ui.MitoAnimationHelper;
import com.obvara.android.mito.util.images.ImageCache;
import com.obvara.android.mito.util.images.ImageFetcher;

import java.util.ArrayList;
import java.util.List;

public abstract class SearchMediaPageFragment extends MitoFragment implements LoaderManager.LoaderCallbacks<ObvaraResponse> {

    /**
     * Key under which the query is stored both in the fragment arguments and in the saved instance
     * state.
     */
    protected  static String SEARCH_TEXT = "mSearchText";

    protected GridView mGridView;

    protected ImageFetcher mImageFetcher;

    private int mImageThumbSize;
    private int mImageThumbSpacing;
    protected SearchMediaAdapter mAdapter;
    protected CharSequence mSearchText;
    protected ObservableExternalMediaPageSubject observable;
    protected MitoActivityIndicator indicator;
    private View loadingView;
    /**
     * Set when a query is restored from saved state, so the next resume reloads even if the
     * observable reports no change.
     */
    private boolean reloadingFromBundle = false;

    private static final String IMAGE_CACHE_DIR = "thumbsEvp";

    /**
     * Picks the subclass by tab index: 0 images, 1 videos, 2 songs. The query is passed as an
     * argument and read back in onCreate.
     */
    public static SearchMediaPageFragment newInstance(int section, Editable query) {

        SearchMediaPageFragment fragment = null;
        switch (section) {
            case 0:  fragment = SearchImagePageFragment.newInstance();
                     break;
            case 1: fragment = SearchVideoPageFragment.newInstance();
                     break;
            case 2: fragment = SearchSongsPageFragment.newInstance();
                     break;
            default: break;
        }
        Bundle args = new Bundle();
        args.putCharSequence(SearchMediaPageFragment.SEARCH_TEXT, query);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments hold the query that newInstance put there; a query from saved state,
        // checked next, overrides it.
        mSearchText = getArguments().getCharSequence(SEARCH_TEXT);

        mImageThumbSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
        mImageThumbSpacing = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_spacing);

        if (savedInstanceState != null) {
            CharSequence savedSearchText = savedInstanceState.getCharSequence(SEARCH_TEXT);
            if (savedSearchText != null){
                mSearchText = savedSearchText;
                reloadingFromBundle = true;
            }
        }

        // The thumbnail fetcher keeps a disk and memory cache under its own directory, with the
        // memory part sized at 10 percent. Its image size starts at the thumbnail dimension and is
        // later changed by setItemHeight.
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getActivity(), IMAGE_CACHE_DIR);
        cacheParams.setMemCacheSizePercent(0.1f);
        mImageFetcher = new ImageFetcher(getActivity(), mImageThumbSize);
        mImageFetcher.setLoadingImage(R.drawable.empty_photo);
        mImageFetcher.addImageCache(getFragmentManager(), cacheParams);

        // The indicator is shown by loadData and hidden when a load finishes.
        indicator = new MitoActivityIndicator(getActivity());
        indicator.setCancelable(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.local_media_fragment,
                container, false);

        mGridView = (GridView) rootView.findViewById(R.id.local_media_grid_view);

        // The adapter is created for each new view; its column count stays at zero until the first
        // successful load or a configuration change sets it.
        mAdapter = getAdapter();
        mGridView.setAdapter(mAdapter);
        loadingView = rootView.findViewById(R.id.loading);

        return rootView;
    }

    protected abstract SearchMediaAdapter getAdapter();

    @Override
    public void onResumeFragment() {
        super.onResumeFragment();

        // Nothing happens until the host has given this page an observable through setObservable.
        if (isAdded() && observable != null) {
            updateSearchText();

            boolean hasChanged = observable.hasChanged(this);

            // A reload runs only for a non-empty query that was either restored from saved state
            // or reported as changed for this page. Otherwise the grid is just redrawn, which
            // refreshes selection marks that may have changed elsewhere. Clearing the flag first
            // keeps the restored query from forcing a second reload.
            if (queryIsNotEmpty() && (reloadingFromBundle || hasChanged )) {
                reloadingFromBundle = false;
                loadingView.setVisibility(View.VISIBLE);
                // restartLoader, unlike initLoader, drops any earlier result for this id, so the
                // new bundle is used.
                getLoaderManager().restartLoader(getLoaderId(), getSearchBundle(), this);
            } else {
                mAdapter.notifyDataSetChanged();
            }
        }

    }

    private void updateSearchText() {
        mSearchText = observable.getSearchText();
    }

    /**
     * Both null and zero-length text count as an empty query.
     */
    private boolean queryIsNotEmpty(){
        return mSearchText != null && !TextUtils.isEmpty(mSearchText);
    }

    protected abstract Bundle getSearchBundle();

    /**
     * Starts a search for the given text at once, showing the blocking indicator instead of the
     * in-grid loading view. getSearchBundle builds its request from the current query, so
     * mSearchText is set before the restart.
     */
    public void loadData(String text){
        indicator.show();
        mSearchText = text;
        getLoaderManager().restartLoader(getLoaderId(), getSearchBundle(), SearchMediaPageFragment.this);
    }

    protected abstract int getLoaderId();

    @Override
    public Loader<ObvaraResponse> onCreateLoader(int i, Bundle bundle) {

        HttpLoader loader = null;

        // Without the URI key no loader is created and null is returned. If the params entry is
        // absent, getParcelable yields null and that is passed on to HttpLoader.
        if (bundle != null && bundle.containsKey("com.obvara.android.arg.uri")) {
            Uri action = bundle.getParcelable("com.obvara.android.arg.uri");
            Bundle params = bundle.getParcelable("com.obvara.android.arg.params");

            // create the http loader
            loader = new HttpLoader(getActivity(),
                    HttpLoader.HTTPVerb.GET,
                    action,
                    params);
        }
        return loader;
    }

    @Override
    public void onLoaderReset(Loader<ObvaraResponse> stringLoader) {
        // Not implemented
    }

    @Override
    public void onLoadFinished(Loader<ObvaraResponse> loader, ObvaraResponse result) {

        // Both progress views are cleared for every result, including failed ones.
        indicator.hide();
        loadingView.setVisibility(View.GONE);

        // Only a 200 response reaches the subclass; any other code leaves the current list as it
        // was.
        if (result.getCode() == 200) {

            String jsonString = result.getData();
            onLoadSearchFinished(jsonString);

            // Columns are laid out once, after the first successful load; later changes come from
            // onConfigurationChanged.
            if (mAdapter.getNumColumns() == 0) {
                setNumColumns();
            }
        }
    }

    protected abstract void onLoadSearchFinished(String data);

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current query so onCreate can restore it and set reloadingFromBundle.
        outState.putCharSequence(SearchMediaPageFragment.SEARCH_TEXT, mSearchText);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request code 5 is the one the adapter uses when it opens a detail screen. Result code 8,
        // with a media object extra, adds that object to the shared selection.
        switch (requestCode) {
            case 5:
                if (resultCode == 8) {
                    MitoMediaObject mediaObject = intent.getParcelableExtra("mitoMediaObject");
                    // update selection
                    observable.updateAndUse(mediaObject);
                }
                break;
        }
    }

    public void setObservable(ObservableExternalMediaPageSubject o) {
        observable = o;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setNumColumns();
    }

    /**
     * Fits as many cells as the screen width allows, then widens each to fill its share. The item
     * height equals the column width, so the cells are square.
     */
    private void setNumColumns() {
        if (mAdapter != null) {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            int width = displaymetrics.widthPixels;

            // Example: a width of 1080, a thumbnail of 100 and a spacing of 8 give 1080 / 108 = 10
            // columns and a column width of 108 - 8 = 100.
            int numColumns = (int) Math.floor(width / (mImageThumbSize + mImageThumbSpacing));
            // A screen narrower than one thumbnail plus its spacing yields zero columns; the
            // layout is then left as it is, which avoids dividing by zero.
            if (numColumns > 0) {
                int columnWidth = (width / numColumns) - mImageThumbSpacing;
                mGridView.setNumColumns(numColumns);
                mAdapter.setNumColumns(numColumns);
                mGridView.setColumnWidth(columnWidth);
                mAdapter.setItemHeight(columnWidth);
                // Setting the adapter again makes the grid rebuild its cells at the new sizes.
                mGridView.setAdapter(mAdapter);
            }
        }
    }

    public enum Loaders {IMAGES, VIDEOS, SONGS}

    /**
     * As an inner class it reads the fragment's observable, image fetcher and adapter field
     * directly. T is the result type of the page, and mList holds the results in display order.
     */
    public abstract class SearchMediaAdapter<T extends SearchResult> extends BaseAdapter {

        protected final Context mContext;
        protected MediaHolder mHolder;
        protected FrameLayout.LayoutParams mImageViewLayoutParams;
        /**
         * Stays 0 until setItemHeight applies the column width.
         */
        protected int mItemHeight = 0;
        /**
         * Resolved from the theme in the constructor; stays 0 if the theme does not define an
         * action bar size.
         */
        protected int mActionBarHeight = 0;
        protected ArrayList<T> mList;
        
        private int numColumns;
        private View.OnClickListener onContentClicked;

        public SearchMediaAdapter(Context context) {
            mList = new ArrayList<T>();
            mContext = context;

            mImageViewLayoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            
            // Calculate ActionBar height
            TypedValue tv = new TypedValue();
            if (context.getTheme().
                    resolveAttribute(android.R.attr.actionBarSize, tv, true))
            {
                mActionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,
                        context.getResources().getDisplayMetrics());
            }
        }

        /**
         * Hook for subclasses to fill extra holder fields after prepareHolder; it does nothing by
         * default.
         */
        protected void fillHolder(View v) {
        }

        protected abstract MediaHolder createHolder();

        protected abstract View getInflatedView(ViewGroup parent);

        protected abstract MitoMediaObject getMediaObject(T t);

        protected abstract void loadView(final int position, final T item, Object oHolder);

        /**
         * A new cell is inflated only when there is no view to recycle. A recycled view keeps its
         * holder in the tag, so only loadView runs again. Click listeners are attached on every
         * call so that they capture this position and item.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v;
            if (convertView == null) {
                v = getInflatedView(parent);
                // mHolder is a shared field, so createHolder, prepareHolder and fillHolder must
                // run in this order on the same new view before the holder is stored in the tag.
                mHolder = createHolder();
                prepareHolder(v);
                fillHolder(v);

                v.setTag(mHolder);
            } else {
                v = convertView;
            }

            // The result of getItem is cast to T without a check.
            final T item = ((T) getItem(position));
            loadView(position, item, v.getTag());

            View previewContainerView = v.findViewById(R.id.content_preview_media);
            if (previewContainerView != null) {
                // Tapping the preview adds a video to the observable's selection and redraws the
                // grid; any other type opens its detail screen.
                onContentClicked = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final MitoMediaObject media = getMediaObject(item);
                        if (item.getType() == SearchResult.Type.VIDEO) {
                            observable.update(position, item);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            Intent intent = IntentMediaBuilder.buildDetailIntent(
                                    SearchMediaPageFragment.this.getActivity(),
                                    media,
                                    true,
                                    false);
                            if (intent != null) {
                                // Started from the parent fragment with request code 5, the code
                                // that onActivityResult handles.
                                SearchMediaPageFragment.this.getParentFragment().startActivityForResult(intent, 5);
                                MitoAnimationHelper.slideIn(SearchMediaPageFragment.this.getActivity());
                            }
                        }
                    }
                };
                previewContainerView.setOnClickListener(onContentClicked);
            }

            View selectionContainerView = v.findViewById(R.id.selector);
            if (selectionContainerView != null) {
                selectionContainerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // On the selector the roles swap: an embeddable video opens the detail
                        // screen, and everything else, non-embeddable videos included, updates the
                        // selection. The cast requires every VIDEO item to be a
                        // YouTubeSearchResult.
                        if (item.getType() == SearchResult.Type.VIDEO  && ((YouTubeSearchResult)item).canEmbed()) {
                            final MitoMediaObject media = getMediaObject(item);
                            Intent intent = IntentMediaBuilder.buildDetailIntent(
                                    SearchMediaPageFragment.this.getActivity(),
                                    media,
                                    true,
                                    false);
                            if (intent != null) {
                                SearchMediaPageFragment.this.getParentFragment().startActivityForResult(intent, 5);
                                MitoAnimationHelper.slideIn(SearchMediaPageFragment.this.getActivity());
                            }
                        } else {
                            observable.update(position, item);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
            return v;
        }

        /**
         * Runs once per new cell. It finds the image, makes it crop to fill and gives it the
         * current shared layout parameters, so new cells take the height set by setItemHeight.
         */
        public void prepareHolder(View v) {
            mHolder.image = (ImageView) v.findViewById(R.id.image);
            mHolder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mHolder.image.setLayoutParams(mImageViewLayoutParams);

            // Check the height matches our calculated column width
            if (mHolder.image.getLayoutParams().height != mItemHeight) {
                mHolder.image.setLayoutParams(mImageViewLayoutParams);
            }

            mHolder.selectionIndicator = (ImageView) v.findViewById(R.id.selectionView);
        }

        /**
         * An unchanged height returns early, so repeat calls cause no redraw. Otherwise new cells
         * get the new height through fresh layout parameters, the fetcher decodes images at that
         * size, and the grid is redrawn.
         */
        public void setItemHeight(int height) {
            if (height == mItemHeight) {
                return;
            }
            mItemHeight = height;
            mImageViewLayoutParams =
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mItemHeight);
            mImageFetcher.setImageSize(height);
            notifyDataSetChanged();
        }

        /**
         * Neither addAll nor clearAdapter notifies the grid, so callers must call
         * notifyDataSetChanged after changing the list.
         */
        public void addAll(List<T> list) {
            mList.addAll(list);
        }

        public void clearAdapter() {
            mList.clear();
        }

        /**
         * A value of 0, the starting value, tells onLoadFinished that the columns are not laid out
         * yet.
         */
        public void setNumColumns(int numColumns) {
            this.numColumns = numColumns;
        }

        public int getNumColumns() {
            return numColumns;
        }
    }
}
