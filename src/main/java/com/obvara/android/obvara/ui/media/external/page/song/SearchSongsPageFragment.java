/*
 * Shows song search results in one page of the external media search. The search bundle is built
 * from the current text, and the loader's JSON reply is walked item by item into result objects
 * kept in mSongs before the adapter is emptied and refilled. Each result gets a cover image URI
 * formed by joining a fixed prefix, its album id and an extension. The inner adapter inflates a
 * row, stores the title view on the holder in fillHolder, then in loadView sets the title, the
 * checked state and the cover image; its count and items are read from the fragment's mSongs list.
 */
package com.obvara.android.obvara.ui.media.external.page.song;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.obvara.android.obvara.R;
import com.obvara.android.obvara.ui.media.external.page.MediaHolder;
import com.obvara.android.obvara.ui.media.external.page.SearchMediaPageFragment;
import com.obvara.android.mito.model.search.GroovesharkSearchResult;
import com.obvara.android.mito.post.MitoMediaObject;
import com.obvara.android.mito.webservice.WSHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchSongsPageFragment extends SearchMediaPageFragment {

    /****************/
    /*   Constants  */
    /****************/

    private static final String TAG = "SearchSongsPageFragment";
    /**
     * Prefix and suffix of each cover URI; the album id is placed between them.
     */
    private static final String BASE_COVER_URI = "http://images.gs-cdn.net/static/albums/500_";
    private static final String COVER_URI_EXTENSION = ".jpg";

    /**
     * Keys of each item object; all are read with getString, so any missing key throws and ends
     * the parse at that item.
     */
    private static final String SONG_ID = "SongID";
    private static final String ALBUM_ID = "AlbumID";
    private static final String ARTIST_ID = "ArtistID";
    private static final String URL = "Url";
    private static final String SONG_NAME = "SongName";
    private static final String ALBUM_NAME = "AlbumName";
    private static final String ARTIST_NAME = "ArtistName";
    private static final String ITEMS = "items";

    /**************/
    /*   Fields   */
    /**************/

    private List<GroovesharkSearchResult> mSongs;

    /******************/
    /*  Constructors  */
    /******************/

    public static SearchSongsPageFragment newInstance() {
        return new SearchSongsPageFragment();
    }

    public SearchSongsPageFragment() {
        // Created once and cleared on each result, so the adapter's count and item lookups, which
        // read this list, always see the same instance.
        mSongs = new ArrayList<GroovesharkSearchResult>();
    }

    /******************/
    /*   Overridden   */
    /******************/
    
    @Override
    protected Bundle getSearchBundle() {
        // mSearchText must be set before this runs, since it is read through toString().
        return WSHelper.getSongsSearchMediaRequest(mSearchText.toString(), 1);
    }

    @Override
    protected int getLoaderId() {
        // Uses the SONGS ordinal as loader id, distinct from the image and video pages.
        return Loaders.SONGS.ordinal();
    }

    @Override
    protected SearchMediaAdapter getAdapter() {
        return new SearchSongsAdapter(getActivity());
    }

    @Override
    protected void onLoadSearchFinished(String result) {

        // Clearing first means a failed parse cannot leave songs from the previous search in
        // mSongs.
        mSongs.clear();
        // Any exception stops the loop, but songs already added remain in mSongs and are passed to
        // the adapter below.
        try {
            JSONObject jsonData = new JSONObject(result);
            JSONArray jsonArray = jsonData.getJSONArray(ITEMS);
            int numberOfPhotos = jsonArray.length();
            for (int i=0; i < numberOfPhotos; i++) {
                JSONObject photoObject = jsonArray.getJSONObject(i);

                String songID = photoObject.getString(SONG_ID);
                String songName = photoObject.getString(SONG_NAME);
                String albumID = photoObject.getString(ALBUM_ID);
                String albumName = photoObject.getString(ALBUM_NAME);
                String url = photoObject.getString(URL);
                String artistID = photoObject.getString(ARTIST_ID);
                String artistName = photoObject.getString(ARTIST_NAME);

                String coverUri = BASE_COVER_URI;

                // Example: an album id of "1234" gives BASE_COVER_URI followed by "1234.jpg".
                coverUri += albumID + COVER_URI_EXTENSION;

                // Song id and url go to the constructor; the remaining fields are set one at a
                // time afterwards.
                GroovesharkSearchResult song = new GroovesharkSearchResult(songID, url);
                song.setAlbumID(albumID);
                song.setSongName(songName);
                song.setAlbumName(albumName);
                song.setCoverUri(coverUri);
                song.setArtistID(artistID);
                song.setArtistName(artistName);

                mSongs.add(song);
            }
        } catch (Exception e) {
            Log.e("OBVARA ANDROID ", "Caught Exception", e);
            Crashlytics.logException(e);
        }

        // Cleared and notified even when mSongs is empty, so a failed or empty reply shows an
        // empty list rather than the last results.
        mAdapter.clearAdapter();
        if (!mSongs.isEmpty()) {
            mAdapter.addAll(mSongs);
        }

        mAdapter.notifyDataSetChanged();
    }

    @Override
    public String getScreenName() {
        return "search_songs_fragment";
    }

    /*****************/
    /*   Adapters    */
    /*****************/



    public class SearchSongsAdapter extends SearchMediaAdapter<GroovesharkSearchResult> {

        public SearchSongsAdapter(Context context) {
            super(context);
        }

        @Override
        protected View getInflatedView(ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with attachToRoot false: parent supplies layout parameters only, and the
            // row is attached by the list itself.
            View view = inflater.inflate(R.layout.external_search_songs_item, parent, false);
            return view;
        }

        @Override
        protected MediaHolder createHolder() {
            return new SongMediaHolder();
        }

        /**
         * Looks up the title view in a freshly inflated row and stores it on mHolder, which must
         * already hold the SongMediaHolder from createHolder, or the cast fails.
         */
        @Override
        protected void fillHolder(View view) {
            ((SongMediaHolder) mHolder).titleSong = (TextView) view.findViewById(R.id.external_search_title_song);
        }

        @Override
        protected void loadView(int position, GroovesharkSearchResult item, Object holder) {

            SongMediaHolder songMediaHolder = (SongMediaHolder) holder;
            // Checked state comes from the observable for this position, so a bound row reflects
            // current selection rather than what it showed before.
            songMediaHolder.selectionIndicator.setSelected(observable.isCheckedPosition(position));

            // Sets the song title, then loads the cover built in onLoadSearchFinished into the
            // image view.
            songMediaHolder.titleSong.setText(item.getSongName());
            mImageFetcher.loadImage(item.getCoverUri(), songMediaHolder.image);
        }

        @Override
        protected MitoMediaObject getMediaObject(GroovesharkSearchResult item) {
            return MitoMediaObject.groovesharkSongFromSearch(item);
        }

        @Override
        public int getCount() {
            // Reads the fragment's mSongs list, which onLoadSearchFinished refills before
            // notifying, so the count matches the songs parsed from the latest reply.
            return mSongs.size();
        }

        @Override
        public Object getItem(int i) {
            return mSongs.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position is returned as id, so ids shift whenever the list is refilled.
            return i;
        }
    }

    /*****************/
    /*  Media Holder */
    /*****************/

    private class SongMediaHolder extends MediaHolder {
        /**
         * Set in fillHolder and read in loadView; it stays null until fillHolder has run for this
         * holder.
         */
        public TextView titleSong;
    }
}
