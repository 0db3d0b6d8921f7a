/*
 * Runs an image search for the signed-in user and shows the results as a selectable grid of
 * thumbnails. The inherited search flow relies on three hooks: getSearchBundle builds the request
 * from the user ID and current search text, getLoaderId picks the IMAGES loader slot, and
 * onLoadSearchFinished turns the returned JSON array into FlickrResultHolder items. Those items
 * are collected in mImages and then copied into SearchImageAdapter, which binds each cell's small
 * picture and selection state and wraps a chosen result as a MediaObject.
 */
package com.obvara.android.obvara.media.external.page.image;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.ImageLoader;
import com.crashlytics.android.Crashlytics;
import com.obvara.android.obvara.R;
import com.obvara.android.obvara.api.RequestsHelper;
import com.obvara.android.obvara.authentication.AuthenticationManagerFactory;
import com.obvara.android.obvara.helpers.ObvaraRequestQueue;
import com.obvara.android.obvara.media.external.page.MediaHolder;
import com.obvara.android.obvara.media.external.page.SearchMediaPageFragment;
import com.obvara.android.obvara.model.search.FlickrResultHolder;
import com.obvara.android.obvara.post.MediaObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchImagePageFragment extends SearchMediaPageFragment {
    public static final String LINK = "link";
    public static final String TITLE = "title";
    public static final String PICTURE = "picture";
    public static final String PICTURE_S = "picture_s";
    private static final String TAG = SearchImagePageFragment.class.getSimpleName();
    /**
     * Rebuilt on each finished search and cleared first, so results from an earlier query never
     * mix with the new ones.
     */
    private List<FlickrResultHolder> mImages = new ArrayList<FlickrResultHolder>();

    public static SearchImagePageFragment newInstance() {
        return new SearchImagePageFragment();
    }

    @Override
    protected Bundle getSearchBundle() {
        // The query is whatever mSearchText holds when the request is built, paired with the user
        // ID from the authentication manager.
        return RequestsHelper.getImagesSearchMediaRequest(AuthenticationManagerFactory.getAuthenticationManager(getActivity()).getUserID(), mSearchText.toString());
    }

    @Override
    protected int getLoaderId() {
        // The ordinal of IMAGES serves as the loader ID, keeping this page's loader apart from the
        // video page, which uses VIDEOS.
        return Loaders.IMAGES.ordinal();
    }

    @Override
    protected SearchMediaAdapter getAdapter() {
        return new SearchImageAdapter(getActivity());
    }

    @Override
    protected void onLoadSearchFinished(String imagesCollection) {
        mImages.clear();
        try {
            final JSONArray array = new JSONArray(imagesCollection);
            // Each element must carry all four keys, because getString throws on a missing one.
            // That exception jumps to the catch and stops the loop, while items already parsed
            // stay in mImages. So for an array of three where the second lacks title, only the
            // first is shown.
            for (int i = 0, size = array.length(); i < size; i++) {
                JSONObject object = array.getJSONObject(i);
                final String link = object.getString(LINK);
                final String title = object.getString(TITLE);
                final String picture = object.getString(PICTURE);
                final String picture_s = object.getString(PICTURE_S);
                // The link is passed for both constructor arguments and is set again through
                // setLink.
                FlickrResultHolder holder = new FlickrResultHolder(link, link);
                holder.setLink(link);
                holder.setTitle(title);
                holder.setPictureUri(picture);
                holder.setSmallPictureUri(picture_s);
                mImages.add(holder);
            }
        } catch (Exception e) {
            Log.e("OBVARA ANDROID ", "Caught Exception", e);
            Crashlytics.getInstance().core.logException(e);
        }
        // Runs even after a parse failure, so the grid is replaced by whatever parsed, or emptied
        // when nothing did.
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

    public class SearchImageAdapter extends SearchMediaPageFragment.SearchMediaAdapter<FlickrResultHolder> {

        public SearchImageAdapter(Context context) {
            super(context);
        }

        @Override
        protected View getInflatedView(ViewGroup parent) {
            final LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            return inflater.inflate(R.layout.external_search_images, parent,
                    false);
        }

        @Override
        public MediaHolder createHolder() {
            return new ImageMediaHolder();
        }

        @Override
        protected void loadView(int position, FlickrResultHolder imageResult, Object holder) {
            final ImageMediaHolder imageHolder = (ImageMediaHolder) holder;
            // Selection is looked up by position in the shared observable, so a recycled cell
            // takes the state of the item it now shows.
            imageHolder.selectionIndicator.setSelected(observable.isCheckedPosition(position));
            ImageLoader imageLoader = ObvaraRequestQueue.getInstance(mContext).getImageLoader();
            // The placeholder is set before the URL so it shows while the small picture loads
            // through the shared Volley image loader.
            imageHolder.image.setDefaultImageResId(R.drawable.empty_photo);
            imageHolder.image.setImageUrl(imageResult.getSmallPictureUri(), imageLoader);
        }

        @Override
        protected MediaObject getMediaObject(FlickrResultHolder holder) {
            return MediaObject.makeInternetMediaObject(holder);
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the ID, so an ID only identifies a result until the next
            // search rebuilds the list.
            return position;
        }

    }

    private class ImageMediaHolder extends MediaHolder {
    }
}
