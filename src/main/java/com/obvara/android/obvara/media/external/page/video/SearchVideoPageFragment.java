/*
 * Runs a video search for the signed-in user and lists the results as selectable rows with
 * thumbnails. getSearchBundle builds the request from the user ID and current search text, and
 * getLoaderId picks the VIDEOS loader slot. onLoadSearchFinished filters the returned JSON array
 * down to video entries and builds YouTubeResultHolder items in mVideos. Those items are copied
 * into SearchVideoAdapter, which binds each row's thumbnail and selection state and wraps a chosen
 * result as a MediaObject.
 */
package com.obvara.android.obvara.media.external.page.video;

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
import com.obvara.android.obvara.model.search.YouTubeResultHolder;
import com.obvara.android.obvara.post.MediaObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchVideoPageFragment extends SearchMediaPageFragment {

	private static final String TITLE = "title";
    private static final String SNIPPET = "snippet";

	public static final String ITEMS = "items";
	public static final String VIDEO_ID = "videoId";
	public static final String VIDEO_KIND = "kind";
	public static final String YOUTUBE_VIDEO = "youtube#video";
	public static final String DESCRIPTION = "description";
    public static final String THUMBNAILS = "thumbnails";
    public static final String URL = "url";

	/**
	 * Filled only by onLoadSearchFinished and cleared at its start, so it holds the results of the
	 * latest finished search.
	 */
	private List<YouTubeResultHolder> mVideos = new ArrayList<YouTubeResultHolder>();
    private static final String KEY_ID = "id";

    public static SearchVideoPageFragment newInstance() {
		return new SearchVideoPageFragment();
	}

	@Override
	protected Bundle getSearchBundle() {
		return RequestsHelper.getVideosSearchMediaRequest(
				AuthenticationManagerFactory.getAuthenticationManager(
						getActivity()).getUserID(), mSearchText.toString());
	}

	@Override
	protected int getLoaderId() {
		return Loaders.VIDEOS.ordinal();
	}

	@Override
	protected SearchMediaAdapter getAdapter() {
		return new SearchVideoAdapter(getActivity());
	}

    @Override
    protected void onLoadSearchFinished(String videosCollection) {
        mVideos.clear();
        try {
            final JSONArray array = new JSONArray(videosCollection);
            for (int i = 0, size = array.length(); i < size; i++) {
                final JSONObject videoItem = array.getJSONObject(i);
                // Each element needs an id object with a kind. A missing one throws, ends the loop
                // in the catch and keeps only the videos already added.
                final JSONObject idObject = videoItem.getJSONObject(KEY_ID);
                final String videoKind = idObject.getString(VIDEO_KIND);
                final JSONObject snippetObject = videoItem.optJSONObject(SNIPPET);
                // Entries whose id kind is anything other than youtube#video, or that lack a
                // snippet, are skipped without failing the whole load.
                if ((YOUTUBE_VIDEO.equals(videoKind)) && snippetObject != null) {
                    final String videoId = idObject.getString(VIDEO_ID);
                    // Title and description are required as well; a missing one throws and ends
                    // the loop the same way as a missing id.
                    final String title = snippetObject.getString(TITLE);
                    final String description = snippetObject.getString(DESCRIPTION);
                    // Only the medium thumbnail is used; if thumbnails or its medium entry is
                    // absent, the holder gets a null thumbnail URL.
                    String thumbnailUrl = null;
                    final JSONObject thumbnailsObject = snippetObject.optJSONObject(THUMBNAILS);
                    if ((thumbnailsObject != null)) {
                        final JSONObject mediumThumbnailObject = thumbnailsObject.optJSONObject("medium");
                        if ((mediumThumbnailObject != null)) {
                            thumbnailUrl = mediumThumbnailObject.getString(URL);
                        }
                    }
                    // The short link is built from the video ID alone, without a scheme; for ID
                    // abc123 it is youtu.be/abc123.
                    final String url = "youtu.be/" + videoId;
                    YouTubeResultHolder holder = new YouTubeResultHolder(videoId, url);
                    holder.setTitle(title);
                    holder.setDescription(description);
                    // The search result gives no duration, so it is left null, and every parsed
                    // video is marked embeddable.
                    holder.setDuration(null);
                    holder.setEmbed(true);
                    holder.setThumbnailUrl(thumbnailUrl);
                    mVideos.add(holder);
                }
            }
        } catch (Exception e) {
            Log.e("OBVARA ANDROID ", "Caught Exception", e);
            Crashlytics.getInstance().core.logException(e);
        }
        // Runs even after a parse failure, replacing the list with the videos parsed so far, or
        // emptying it when none were.
        mAdapter.clearAdapter();
        if (!mVideos.isEmpty()) {
            mAdapter.addAll(mVideos);
        }
        mAdapter.notifyDataSetChanged();
    }

	@Override
	public String getScreenName() {
		return "search_videos_fragment";
	}

	public class SearchVideoAdapter extends
			SearchMediaAdapter<YouTubeResultHolder> {

		public SearchVideoAdapter(Context context) {
			super(context);
		}

		@Override
		protected View getInflatedView(ViewGroup parent) {
			final LayoutInflater layoutInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			return layoutInflater.inflate(R.layout.external_search_video_item,
					parent, false);
		}

		@Override
		protected MediaHolder createHolder() {
			return new VideoMediaHolder();
		}

		@Override
		protected void loadView(int position, YouTubeResultHolder videoResult,
				Object holder) {
			final VideoMediaHolder videoHolder = (VideoMediaHolder) holder;
			// Selection state is read by position from the shared observable on each bind, so
			// recycled rows reflect the item they now show.
			videoHolder.selectionIndicator.setSelected(observable
					.isCheckedPosition(position));
			ImageLoader imageLoader = ObvaraRequestQueue.getInstance(
					mContext).getImageLoader();
			// The placeholder is set before the URL so it shows while the thumbnail loads through
			// the shared image loader.
			videoHolder.image.setDefaultImageResId(R.drawable.empty_photo);
			videoHolder.image.setImageUrl(videoResult.getThumbnailUrl(),
					imageLoader);

		}

		@Override
		protected MediaObject getMediaObject(YouTubeResultHolder holder) {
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
			// Positions double as IDs, so an ID only identifies a result until the next search
			// rebuilds the list.
			return position;
		}

	}

	private class VideoMediaHolder extends MediaHolder {
	}
}
