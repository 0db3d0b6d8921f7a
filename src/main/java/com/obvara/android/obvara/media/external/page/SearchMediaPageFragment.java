/*
 * Base fragment for one page of an external media search, either videos or images, chosen by index
 * in newInstance. It runs an HTTP search through the LoaderManager and shows the results in a
 * square-thumbnail grid. A shared observable subject, supplied through setObservable, provides the
 * current search text and records selections. When the page is selected, onPageSelected reloads
 * only if the query is non-empty and either the subject reports a change or the text was restored
 * from saved state. Subclasses supply the loader id, request bundle, response parsing and adapter,
 * whose cells route taps either to in-place selection or to a detail screen whose add result goes
 * back to the subject.
 */
package com.obvara.android.obvara.media.external.page;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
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

import com.android.volley.ui.NetworkImageView;
import com.obvara.android.obvara.MitoFragment;
import com.obvara.android.obvara.R;
import com.obvara.android.obvara.http.HttpLoader;
import com.obvara.android.obvara.http.HttpResponse;
import com.obvara.android.obvara.media.IntentMediaBuilder;
import com.obvara.android.obvara.media.external.page.image.SearchImagePageFragment;
import com.obvara.android.obvara.media.external.page.video.SearchVideoPageFragment;
import com.obvara.android.obvara.model.search.ResultHolder;
import com.obvara.android.obvara.model.search.YouTubeResultHolder;
import com.obvara.android.obvara.post.MediaObject;
import com.obvara.android.obvara.ui.MitoAnimationHelper;
import com.obvara.android.obvara.widgets.ObservableExternalMediaPageSubject;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

public abstract class SearchMediaPageFragment extends MitoFragment implements
        LoaderManager.LoaderCallbacks<HttpResponse>
{
    public enum Loaders
    {
        IMAGES,
        VIDEOS
    }

    /**
     * One key serves both the fragment arguments and the saved instance state.
     */
    protected static String SEARCH_TEXT = "mSearchText";

    /**
     * Set when text is restored from saved state, forcing a single reload on the next selection
     * even if the subject reports no change.
     */
    private boolean reloadingFromBundle = false;
    private int mImageThumbSize;
    private int mImageThumbSpacing;
    protected GridView mGridView;
    protected CharSequence mSearchText;

    protected SearchMediaAdapter mAdapter;
    protected ObservableExternalMediaPageSubject observable;

    /**
     * Index 0 builds the video page and 1 the image page; the search text travels in the arguments
     * bundle.
     */
    public static SearchMediaPageFragment newInstance(int instance, Editable mSearchText)
    {
        SearchMediaPageFragment fragment = null;
        switch (instance)
        {
            case 0:
                fragment = SearchVideoPageFragment.newInstance();
                break;
            case 1:
                fragment = SearchImagePageFragment.newInstance();
                break;
        }
        Bundle bu = new Bundle();
        bu.putCharSequence(SEARCH_TEXT, mSearchText);
        fragment.setArguments(bu);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mSearchText = getArguments().getCharSequence(SEARCH_TEXT);
        mImageThumbSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
        mImageThumbSpacing = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_spacing);

        if (savedInstanceState != null)
        {
            // Saved-state text overrides the arguments text only when it is non-null.
            CharSequence txt = savedInstanceState.getCharSequence(SEARCH_TEXT);
            if (txt != null)
            {
                mSearchText = txt;
                reloadingFromBundle = true;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.local_media_fragment, container, false);
        mGridView = (GridView) v.findViewById(R.id.local_media_grid_view);
        // The adapter is rebuilt each time the view is created, so earlier results are not carried
        // over to a new view.
        mAdapter = getAdapter();
        mGridView.setAdapter(mAdapter);
        return v;
    }

    public void onPageSelected()
    {
        // Does nothing until setObservable has supplied a subject.
        if (isAdded() && observable != null)
        {
            updateSearchText();
            // The subject is asked on every selection, even for an empty query, because this call
            // runs before the short-circuit test below.
            boolean hasChanged = observable.hasChanged(this);
            // Examples: empty text only redraws; non-empty text with no change and no restored
            // state only redraws; non-empty text with a change reloads.
            if (queryIsNotEmpty() && (reloadingFromBundle || hasChanged))
            {
                // Cleared so a restored query triggers just one forced reload.
                reloadingFromBundle = false;
                // restartLoader drops any running load with this id and starts a new one from the
                // current bundle.
                getLoaderManager().restartLoader(getLoaderId(), getSearchBundle(), this);
            }
            else
            {
                // Redraws the existing cells so selections made elsewhere show up without a new
                // request.
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    private void updateSearchText()
    {
        this.mSearchText = observable.getSearchText();
    }

    private boolean queryIsNotEmpty()
    {
        return mSearchText != null && !TextUtils.isEmpty(mSearchText);
    }

    public void loadData(String newText)
    {
        // Unlike onPageSelected, this always reloads, without checking for empty text or a change.
        this.mSearchText = newText;
        getLoaderManager().restartLoader(getLoaderId(), getSearchBundle(), this);
    }

    @Override
    public Loader<HttpResponse> onCreateLoader(int id, Bundle bundle)
    {
        // Only a bundle carrying the URI key gets an HttpLoader; otherwise this returns null.
        if (bundle != null && bundle.containsKey("com.obvara.android.arg.uri"))
        {
            return new HttpLoader(getActivity(), bundle);
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<HttpResponse> loader, HttpResponse httpResponse)
    {
        // Non-200 responses are ignored, so the grid keeps whatever it showed before.
        if (httpResponse.getCode() == HttpURLConnection.HTTP_OK)
        {
            onLoadSearchFinished(httpResponse.getData());
            // Columns are measured once, after the first successful load; after that only
            // configuration changes recompute them.
            if (mAdapter.getNumColumns() == 0)
            {
                setNumColumns();
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<HttpResponse> loader)
    {
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Saving the text lets onCreate restore it and force a reload after recreation.
        outState.putCharSequence(SEARCH_TEXT, mSearchText);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the add result from the detail screen is handled; the returned intent carries the
        // media object the detail screen was given.
        if (requestCode == IntentMediaBuilder.SHOW_MEDIA_DETAIL_REQUEST_CODE && resultCode == IntentMediaBuilder.ADD_MEDIA_OBJECT_RESULT)
        {
            MediaObject m = data.getParcelableExtra("mitoMediaObject");
            observable.updateAndUse(m);
        }
    }

    protected abstract void onLoadSearchFinished(String data);

    protected abstract int getLoaderId();

    protected abstract Bundle getSearchBundle();

    public void setObservable(ObservableExternalMediaPageSubject observable)
    {
        this.observable = observable;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        setNumColumns();
    }

    private void setNumColumns()
    {
        if (mAdapter != null)
        {
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Example: a 1080px width with 100px thumbnails and 8px spacing gives 1080 / 108 = 10
            // columns.
            final int numColumns = (int) Math.floor(metrics.widthPixels / (mImageThumbSize + mImageThumbSpacing));

            // Zero columns means the screen is narrower than one thumbnail plus spacing, so the
            // layout stays as it is and the division below cannot hit zero.
            if (numColumns > 0)
            {
                // In the example above, the column width is 1080 / 10 - 8 = 100px.
                final int columnWidth = (metrics.widthPixels / numColumns) - mImageThumbSpacing;
                mGridView.setNumColumns(numColumns);
                mAdapter.setNumColumns(numColumns);
                mGridView.setColumnWidth(columnWidth);
                // The item height equals the column width, which makes every cell square.
                mAdapter.setItemHeight(columnWidth);
                // Reattaching the adapter makes the grid rebuild its cells with the new column
                // settings.
                mGridView.setAdapter(mAdapter);
            }
        }
    }

    protected abstract SearchMediaAdapter getAdapter();

    public abstract class SearchMediaAdapter<T extends ResultHolder> extends BaseAdapter
    {
        /**
         * Holder for the cell currently being created; it is only meaningful between createHolder
         * and setTag in getView.
         */
        protected MediaHolder mHolder;
        protected FrameLayout.LayoutParams mImageViewLayoutParams;
        protected final Context mContext;
        protected int mItemHeight = 0;
        protected int mActionBarHeight = 0;
        protected ArrayList<T> mList = new ArrayList<>();
        private View.OnClickListener onContentClicked;
        private int numColumns;

        public SearchMediaAdapter(Context context)
        {
            mContext = context;
            mImageViewLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Calculate ActionBar height
            TypedValue tv = new TypedValue();
            // mActionBarHeight stays 0 when the theme does not resolve actionBarSize.
            if (mContext.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
            {
                mActionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, mContext.getResources().getDisplayMetrics());
            }
        }

        protected abstract View getInflatedView(ViewGroup viewGroup);

        protected abstract MediaHolder createHolder();

        @Override
        public View getView(final int position, View v, ViewGroup viewGroup)
        {
            // New cells are inflated once and tagged with their holder, while recycled cells keep
            // their tag and are only rebound.
            if (v == null)
            {
                v = getInflatedView(viewGroup);
                mHolder = createHolder();
                prepareHolder(v);
                v.setTag(mHolder);
            }

            final ResultHolder item = (ResultHolder) getItem(position);
            loadView(position, (T) item, v.getTag());
            View contentPreview = v.findViewById(R.id.content_preview_media);
            if (contentPreview != null)
            {
                // A new listener is built on every bind so it captures this position and item
                // rather than those of the recycled cell.
                onContentClicked = new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        final MediaObject mediaObject = getMediaObject((T) item);
                        // Videos and songs toggle selection in place. Other types open the detail
                        // screen.
                        if (MediaObject.MediaType.INTERNET_YOUTUBE_VIDEO == item.getType() || MediaObject.MediaType.INTERNET_SONG == item.getType())
                        {
                            // The position and item are handed to the subject, and the redraw
                            // shows the changed selection indicator.
                            observable.update(position, item);
                            mAdapter.notifyDataSetChanged();
                        }
                        else
                        {
                            Intent intent = IntentMediaBuilder.buildDetailIntent(getActivity(), mediaObject, true, false);
                            if (intent != null)
                            {
                                startActivityForResult(intent, IntentMediaBuilder.SHOW_MEDIA_DETAIL_REQUEST_CODE);
                                MitoAnimationHelper.slideInFromBottom(getActivity());
                            }
                        }
                    }
                };
                contentPreview.setOnClickListener(onContentClicked);
            }
            View selectorView = v.findViewById(R.id.selector);
            if (selectorView != null)
            {
                selectorView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // The selector is the reverse of the preview tap for videos: an embeddable
                        // YouTube video opens the detail screen, and anything else toggles
                        // selection.
                        if (MediaObject.MediaType.INTERNET_YOUTUBE_VIDEO == item.getType() && ((YouTubeResultHolder) item).canEmbed())
                        {
                            final MediaObject mediaObject = getMediaObject((T) item);
                            Intent intent = IntentMediaBuilder.buildDetailIntent(getActivity(), mediaObject, true, false);
                            if (intent != null)
                            {
                                startActivityForResult(intent, IntentMediaBuilder.SHOW_MEDIA_DETAIL_REQUEST_CODE);
                                MitoAnimationHelper.slideInFromBottom(getActivity());
                            }
                        }
                        else
                        {
                            observable.update(position, item);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
            return v;
        }

        protected abstract void loadView(int position, T item, Object holder);

        public void prepareHolder(View v)
        {
            mHolder.image = (NetworkImageView) v.findViewById(R.id.image);
            mHolder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The shared params built by setItemHeight give new cells the current square height;
            // before the first setItemHeight call, the height is MATCH_PARENT.
            mHolder.image.setLayoutParams(mImageViewLayoutParams);

            if (mHolder.image.getLayoutParams().height != mItemHeight)
            {
                mHolder.image.setLayoutParams(mImageViewLayoutParams);
            }
            mHolder.selectionIndicator = (ImageView) v.findViewById(R.id.selectionView);
        }

        /**
         * Sets the item height. Useful for when we know the column width so the height can be set
         * to match.
         *
         * @param height the new item height in pixels
         */
        public void setItemHeight(int height)
        {
            // Returning early skips rebuilding the params and redrawing the grid when the height
            // has not changed.
            if (height == mItemHeight)
            {
                return;
            }
            mItemHeight = height;
            // Only cells inflated after this pick up the new height, because prepareHolder runs
            // only when a cell is created.
            mImageViewLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mItemHeight);
            notifyDataSetChanged();
        }

        /**
         * Neither addAll nor clearAdapter notifies the grid, so callers must call
         * notifyDataSetChanged afterwards.
         */
        public void addAll(List<T> list)
        {
            mList.addAll(list);
        }

        public void clearAdapter()
        {
            mList.clear();
        }

        protected abstract MediaObject getMediaObject(T item);

        public void setNumColumns(int numColumns)
        {
            // Stored only for bookkeeping; 0 means not yet measured, which makes onLoadFinished
            // compute the columns.
            this.numColumns = numColumns;
        }

        public int getNumColumns()
        {
            return numColumns;
        }
    }
}
