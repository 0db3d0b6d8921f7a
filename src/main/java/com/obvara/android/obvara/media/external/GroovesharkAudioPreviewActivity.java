/*
 * Shows a preview screen for a song media object passed in the launching intent's
 * "mitoMediaObject" extra. The song name, artist and cover image come from the object's JSON
 * extra, and its short URL is sent through an HttpLoader to resolve the full song URL. onCreate
 * reads the extras and fills the views, and onResume starts the request only while the step is
 * still the first one and no URL has been resolved. Two boolean extras decide whether the remove
 * and use buttons appear. Each button finishes the activity with a result code and hands the
 * launching intent back to the caller.
 */
package com.obvara.android.obvara.media.external;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.ui.NetworkImageView;
import com.obvara.android.obvara.MitoActionBarActivity;
import com.obvara.android.obvara.R;
import com.obvara.android.obvara.api.RequestsHelper;
import com.obvara.android.obvara.helpers.ObvaraRequestQueue;
import com.obvara.android.obvara.http.HttpLoader;
import com.obvara.android.obvara.http.HttpResponse;
import com.obvara.android.obvara.media.IntentMediaBuilder;
import com.obvara.android.obvara.post.MediaObject;
import com.obvara.android.obvara.ui.MitoAnimationHelper;

import org.json.JSONObject;

/**
 * Class to Preview Grooveshark songs
 */
public class GroovesharkAudioPreviewActivity extends MitoActionBarActivity implements LoaderManager.LoaderCallbacks<HttpResponse> {

    /**
     * Kept so the button handlers can return the same intent, and with it the same media object,
     * as result data.
     */
    private Intent intent;

    private TextView btnRemove;
    private TextView btnUse;

    private MediaObject mediaObject;

    //Current grooveshark loading step
    private GroovesharkPlaySteps gsCurrentStep;
    /**
     * Stays null until a 200 response arrives, and onResume checks it to decide whether to fetch
     * again.
     */
    private String groovesharkURL;
    private String tinySongURL;
    private String songName;
    private String artistName;
    private String coverUrl;

    // UI elements
    private TextView titleGSPreview;
    private TextView descGSPreview;
    private NetworkImageView imageGSPreview;

    /**
     * Loaders
     */
    public enum Loaders {
        /**
         * Its ordinal is used as the loader id, so this single entry gives id 0.
         */
        GET_GROOVESHARK_SONG_URL,
    }

    /**
     * Grooveshark Steps
     */
    private enum GroovesharkPlaySteps {
        GET_GROOVESHARK_URL,
        CLEAR_QUEUE,
        CHECK_READY_TO_LOAD_SONG,
        LOAD_SONG,
        PLAY_SONG,
        PLAYING_SONG
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.grooveshark_preview_activity);
        // Set current grooveshark steps to load the Song URL
        gsCurrentStep = GroovesharkPlaySteps.GET_GROOVESHARK_URL;
        intent = getIntent();

        if (intent != null && intent.hasExtra("mitoMediaObject")) {
            mediaObject = intent.getParcelableExtra("mitoMediaObject");
            // optString returns an empty string for a missing key, so a missing name, artist or
            // cover leaves the view empty instead of throwing.
            final JSONObject jsonData = mediaObject.getExtra();
            tinySongURL = mediaObject.getUrl();
            songName = jsonData.optString("SongName");
            artistName = jsonData.optString("ArtistName");
            coverUrl = jsonData.optString("CoverUrl");


            // Setup our view
            showGroovesharkSong();

            // Both flags default to false, so an intent without the extra gets the button hidden.
            if (intent.getBooleanExtra("CAN_REMOVE_MEDIA", false)) {
                loadRemoveButton();
            } else {
                hideRemoveButton();
            }
            if (intent.getBooleanExtra("CAN_ADD_MEDIA", false)) {
                loadUseButton();
            } else {
                hideUseButton();
            }

        } else {
            finishWithSlide();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A failed or non-200 response leaves groovesharkURL null, so the next resume retries,
        // while a resolved URL stops any refetch.
        if ((gsCurrentStep == GroovesharkPlaySteps.GET_GROOVESHARK_URL) && groovesharkURL == null) {
            getGroovesharkSongURL();
        }
    }

    @SuppressWarnings("unchecked")
    private void getGroovesharkSongURL() {
        // The indicator can be dismissed by the user, and onLoadFinished hides it on any response.
        getActivityIndicator().setCancelable(true);
        getActivityIndicator().show();
        // restartLoader drops any earlier loader with this id and starts a fresh request built
        // from the short URL.
        final Bundle args = RequestsHelper.getGroovesharkRealURLRequest(tinySongURL);
        //noinspection unchecked
        getSupportLoaderManager().restartLoader(Loaders.GET_GROOVESHARK_SONG_URL.ordinal(), args, this);
    }

    @Override
    public Loader<HttpResponse> onCreateLoader(final int id, final Bundle args) {
        // Without the URI argument no loader is created and no request is made.
        if (args == null || !args.containsKey("com.obvara.android.arg.uri")) {
            return null;
        }

        return new HttpLoader(this, args);
    }

    @Override
    public void onLoadFinished(final Loader<HttpResponse> httpResponseLoader, final HttpResponse response) {
        // The indicator is hidden whatever the status code, and only a 200 body is stored as the
        // song URL.
        getActivityIndicator().hide();

        if (response.getCode() == 200) {
            groovesharkURL = response.getData();
        }
    }

    @Override
    public void onLoaderReset(final Loader<HttpResponse> httpResponseLoader) {

    }

    /**
     * The view is looked up again here, so this works whether or not the load method ran first.
     */
    private void hideRemoveButton() {
        btnRemove = (TextView) findViewById(R.id.remove_grooveshark_media_button);
        btnRemove.setVisibility(View.GONE);
    }

    private void loadRemoveButton() {
        btnRemove = (TextView) findViewById(R.id.remove_grooveshark_media_button);
        btnRemove.setVisibility(View.VISIBLE);
        btnRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The original intent is returned so the caller gets back the same media object.
                setResult(IntentMediaBuilder.DELETE_MEDIA_OBJECT_RESULT, intent);
                finishWithSlide();
            }
        });
    }

    private void hideUseButton() {
        btnUse = (TextView) findViewById(R.id.use_grooveshark_media_button);
        btnUse.setVisibility(View.GONE);
    }

    private void loadUseButton() {
        btnUse = (TextView) findViewById(R.id.use_grooveshark_media_button);
        btnUse.setVisibility(View.VISIBLE);
        btnUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as remove, but with the add result code, so the caller can tell the
                // two apart by resultCode.
                setResult(IntentMediaBuilder.ADD_MEDIA_OBJECT_RESULT, intent);
                finishWithSlide();
            }
        });
    }

    private void showGroovesharkSong() {
        titleGSPreview = (TextView) findViewById(R.id.titleGS);
        descGSPreview = (TextView) findViewById(R.id.descGS);
        imageGSPreview = (NetworkImageView) findViewById(R.id.imageGS);
        titleGSPreview.setText(songName);
        descGSPreview.setText(artistName);
        final ImageLoader imageLoader = ObvaraRequestQueue.getInstance(this).getImageLoader();
        // The same cover drawable is used as placeholder and on load failure, and setImageUrl
        // fetches through the shared request queue's image loader.
        imageGSPreview.setDefaultImageResId(R.drawable.cover_500_album);
        imageGSPreview.setErrorImageResId(R.drawable.cover_500_album);
        imageGSPreview.setImageUrl(coverUrl, imageLoader);
    }

    @Override
    public void onBackPressed() {
        // The slide-out animation is applied after the default back handling finishes the
        // activity.
        super.onBackPressed();
        MitoAnimationHelper.slideOutFromTop(this);
    }

    @Override
    public String getScreenName() {
        return "grooveshark_player";
    }
}
