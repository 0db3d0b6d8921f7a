/*
 * Shows video search results in one page of the external media search. The request comes from the
 * search text, and the reply's "feed" object is read entry by entry into result objects in mVideos
 * before the adapter is refilled. For each entry it takes an id from the tail of the id string,
 * the title, a description cut to 50 characters and an embed flag that turns false when the
 * restriction relationship is "deny". A short URL and a thumbnail URL are then built from that id.
 * A feed without an "entry" array empties the list view and returns at once.
 */
package com.obvara.android.obvara.ui.media.external.page.video;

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
import com.obvara.android.mito.model.search.YouTubeSearchResult;
import com.obvara.android.mito.post.MitoMediaObject;
import com.obvara.android.mito.webservice.WSHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchVideoPageFragment extends SearchMediaPageFragment {

    /**************/
    /* Constants  */
    /**************/

    private static final String KEY_ID = "id";
    /**
     * Keys of the id and title objects in each entry; the text itself sits under "$t" in both.
     */
    private static final String KEY_TITLE = "title"; 

	/****************/
	/*   Fields     */
	/****************/
	private List<YouTubeSearchResult> mVideos;
	
	/****************/
	/* Constructors */
	/****************/
	
    public static SearchVideoPageFragment newInstance() {
        return new SearchVideoPageFragment();
    }

	public SearchVideoPageFragment() {
		// Created once and cleared on each result instead of being replaced.
		mVideos = new ArrayList<YouTubeSearchResult>();
	}

	/*****************/
	/*  Overridden   */
	/*****************/
	
	@Override
	protected Bundle getSearchBundle() {
        // mSearchText is read through toString(), so it must be set before the bundle is built.
        return WSHelper.getVideosSearchMediaRequest(mSearchText.toString(), 10, 50);
	}

	@Override
	protected int getLoaderId() {
        // The VIDEOS ordinal is the loader id, separate from the image and song pages.
        return Loaders.VIDEOS.ordinal();
	}

	@Override
	protected SearchMediaAdapter getAdapter() {
		return new SearchVideoAdapter(getActivity());
	}

	@Override
	protected void onLoadSearchFinished(String result) {
        // Dropping old videos first means a failed parse never mixes in results from the previous
        // search.
        mVideos.clear();
        // An exception stops the loop, but entries added before it remain in mVideos and are shown
        // by the shared refill below.
        try {
			JSONObject itemsObject = new JSONObject(result);	
			JSONObject feed = itemsObject.getJSONObject("feed");

            // A feed without "entry" has no results: the adapter is emptied and notified in the
            // else branch, which returns before the shared refill.
            if (feed.has("entry")) {
                JSONArray itemsArray = feed.getJSONArray("entry");
                int numberOfVideos = itemsArray.length();
                for (int i = 0; i < numberOfVideos; i++) {
                    JSONObject video = itemsArray.getJSONObject(i);
                    JSONObject idObject = video.getJSONObject(KEY_ID);
                    String url = idObject.getString("$t");
                    // Everything from index 38 onward is kept as the video id; an id string
                    // shorter than 38 characters throws and ends the parse.
                    String urlId = url.substring(38);

                    JSONObject titleObject = video.getJSONObject(KEY_TITLE);
                    String title = titleObject.getString("$t");

                    // Embedding stays allowed unless a restriction below says otherwise.
                    boolean embed = true;
                    JSONObject mediaDescObject = video.getJSONObject("media$group");
                    JSONObject descObject = mediaDescObject.getJSONObject("media$description");
                    String desc = descObject.getString("$t");

                    // Example: a 120-character description keeps its first 50 characters; one of
                    // 50 or fewer is kept whole.
                    if (desc.length() > 50) {
                        desc = desc.substring(0,50);
                    }

                    // Both the restriction object and its relationship are optional; only the
                    // exact value "deny" clears the flag, so any other value keeps embedding on.
                    if (mediaDescObject.has("media$restriction")) {
                        JSONObject restrictions = mediaDescObject.getJSONObject("media$restriction");
                        if (restrictions.has("relationship")) {
                            String relationship = restrictions.getString("relationship");
                            if ("deny".equals(relationship)) {
                                embed = false;
                            }
                        }
                    }
                    // url is replaced by a short form built from the id alone, with no scheme.
                    url = "youtu.be/" + urlId;
                    YouTubeSearchResult youTubeSearchResult = new YouTubeSearchResult(urlId, url);
                    youTubeSearchResult.setTitle(title);
                    youTubeSearchResult.setDescription(desc);
                    // Duration is set to null explicitly; nothing read from the entry supplies it.
                    youTubeSearchResult.setDuration(null);
                    youTubeSearchResult.setEmbed(embed);
                    // The thumbnail URL follows a fixed pattern around the id rather than being
                    // read from the entry.
                    youTubeSearchResult.setThumbnailUrl("http://i.ytimg.com/vi/" + urlId + "/0.jpg");
                    mVideos.add(youTubeSearchResult);
                }
            } else {
                mAdapter.clearAdapter();
                mAdapter.notifyDataSetChanged();
                return;
            }
        } catch (Exception e) {
            Log.e("OBVARA ANDROID ", "Caught Exception", e);
            Crashlytics.logException(e);
        }

        // Cleared and notified even when mVideos is empty, so a failed parse shows an empty list,
        // not stale videos.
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

    /*****************/
	/*   Adapters    */
	/*****************/
	
	public class SearchVideoAdapter extends SearchMediaAdapter<YouTubeSearchResult> {

		public SearchVideoAdapter(Context context) {
			super(context);
		}

		@Override
		protected View getInflatedView(ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// attachToRoot is false, so parent only provides layout parameters and the list
			// attaches the row itself.
			View view = inflater.inflate(R.layout.external_search_video_item, parent, false);
			return view;
		}
		
		@Override
		protected MediaHolder createHolder() {
			return new VideoMediaHolder();
		}

		@Override
		protected void loadView(int position, YouTubeSearchResult item, Object holder) {
			VideoMediaHolder videoMediaHolder = (VideoMediaHolder) holder;
			// Checked state is read from the observable for this position on every bind, so the
			// row shows current selection.
			videoMediaHolder.selectionIndicator.setSelected(observable.isCheckedPosition(position));
            // Loads the thumbnail built in onLoadSearchFinished into the row's image view.
            mImageFetcher.loadImage(item.getThumbnailUrl(), videoMediaHolder.image);
		}
		
		@Override
		protected MitoMediaObject getMediaObject(YouTubeSearchResult item) {			
			return MitoMediaObject.youTubeVideoFromSearch(item);
		}

		@Override
		public int getCount() {
			// Count and items come from the adapter's mList, filled by addAll after each parse.
			return mList.size();
		}

		@Override
		public Object getItem(int i) {
			return mList.get(i);
		}

		@Override
		public long getItemId(int i) {
			// Position serves as the id, valid only until the next refill.
			return i;
		}
	}

	/*****************/
	/*  Media Holder */
	/*****************/
	
	private class VideoMediaHolder extends MediaHolder{
	}

}
