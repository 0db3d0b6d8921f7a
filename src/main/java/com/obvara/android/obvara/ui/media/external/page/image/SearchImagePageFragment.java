/*
 * Shows image search results in one page of the external media search. The overrides supply the
 * request bundle built from the current search text, a loader id and an adapter.
 * onLoadSearchFinished parses the JSON reply's "items" array into result objects held in mImages,
 * then empties and refills the adapter. The inner adapter inflates one cell per result, reapplies
 * the checked state from the observable and loads the small picture into the cell's image view.
 */
package com.obvara.android.obvara.ui.media.external.page.image;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.crashlytics.android.Crashlytics;
import com.obvara.android.obvara.R;
import com.obvara.android.obvara.ui.media.external.page.MediaHolder;
import com.obvara.android.obvara.ui.media.external.page.SearchMediaPageFragment;
import com.obvara.android.mito.model.search.FlickrSearchResult;
import com.obvara.android.mito.post.MitoMediaObject;
import com.obvara.android.mito.webservice.WSHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchImagePageFragment extends SearchMediaPageFragment {
    /***************/
    /** Constants **/
    /***************/

    private static final String TAG = "SearchImagePageFragment";
    /**
     * Keys read from each object of the items array; each is read with getString, which throws for
     * a missing key, so one incomplete item ends the parse at that point.
     */
    public static final String TITLE = "title";
    public static final String LINK = "link";
    public static final String PICTURE = "picture";
    public static final String PICTURE_S = "picture_s";

    /***************/
    /**  Fields   **/
    /***************/

    private List<FlickrSearchResult> mImages;

    /****************/
    /* Constructors */
    /****************/

    public SearchImagePageFragment() {
        // The list is created once and reused: every finished search clears it instead of
        // replacing it, so one instance feeds every refill.
        mImages = new ArrayList<FlickrSearchResult>();
    }

    public static SearchImagePageFragment newInstance() {
        return new SearchImagePageFragment();
    }

    /*****************/
    /** Overridden ***/
    /*****************/

    @Override
    protected Bundle getSearchBundle() {
        // mSearchText is read through toString(), so it must be set before the search bundle is
        // requested.
        return WSHelper.getImagesSearchMediaRequest(mSearchText.toString(), 1);
    }

    @Override
    protected int getLoaderId() {
        // The IMAGES ordinal serves as loader id, which keeps it apart from the song and video
        // pages while they use other constants of the same enum.
        return Loaders.IMAGES.ordinal();
    }

    @Override
    protected SearchMediaAdapter getAdapter() {
        return new SearchImageAdapter(getActivity());
    }

    @Override
    protected void onLoadSearchFinished(String result) {
        // Previous results are dropped first, so a failed or empty reply never leaves items from
        // the last search in mImages.
        mImages.clear();
        // Malformed JSON or a missing key stops the loop; images added before the failure stay in
        // mImages and are still shown by the refill below.
        try {
            JSONArray  imagesArray = new JSONObject(result).getJSONArray("items");
            int numberOfImages = imagesArray.length();
            for (int i=0; i < numberOfImages; i++) {

                JSONObject imageObject = imagesArray.getJSONObject(i);

                String link = imageObject.getString(LINK);
                String title = imageObject.getString(TITLE);
                String pictureUri = imageObject.getString(PICTURE);
                String pictureSmallUri = imageObject.getString(PICTURE_S);

                // The link is passed as both constructor arguments, and every field is then set
                // explicitly.
                FlickrSearchResult image = new FlickrSearchResult(link, link);
                image.setLink(link);
                image.setTitle(title);
                image.setPictureUri(pictureUri);
                image.setSmallPictureUri(pictureSmallUri);

                mImages.add(image);
            }
        } catch (Exception e) {
            Log.e("OBVARA ANDROID ", "Caught Exception", e);
            Crashlytics.logException(e);
        }

        // The adapter is cleared and notified even when nothing was parsed, so an empty or failed
        // reply shows an empty page instead of stale results.
        mAdapter.clearAdapter();
        if (!mImages.isEmpty()) {
            mAdapter.addAll(mImages);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public String getScreenName() {
        return "search_images_fragment";
    }

    /*****************/
    /*   Adapters    */
    /*****************/

    public class SearchImageAdapter extends SearchMediaAdapter<FlickrSearchResult> {

        public SearchImageAdapter(Context context) {
            super(context);
        }

        @Override
        protected View getInflatedView(ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.external_search_images, parent, false);
            return view;
        }

        @Override
        public MediaHolder createHolder() {
            return new ImageMediaHolder();
        }

        @Override
        protected void loadView(int position, FlickrSearchResult item, Object holder) {
            ImageMediaHolder imageMediaHolder = (ImageMediaHolder) holder;
            // Selection is reapplied on each bind, so the cell shows the checked state of the row
            // it now displays, not of any row it showed before.
            imageMediaHolder.selectionIndicator.setSelected(observable.isCheckedPosition(position));

            // Only the small picture is loaded into the cell; the full-size URI is stored on the
            // result but not read here.
            mImageFetcher.loadImage(item.getSmallPictureUri(), imageMediaHolder.image);
        }

        @Override
        protected MitoMediaObject getMediaObject(FlickrSearchResult item) {
            return MitoMediaObject.flickrImageFromSearch(item);
        }

        @Override
        public int getCount() {
            // Count and items come from the adapter's mList, which addAll fills in
            // onLoadSearchFinished.
            return mList.size();
        }

        @Override
        public Object getItem(int i) {
            return mList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id, so an id names a row only until the next refill.
            return i;
        }
    }

    /*****************/
    /*  Media Holder */
    /*****************/

    private class ImageMediaHolder extends MediaHolder {

    }
}
