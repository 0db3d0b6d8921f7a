/*
 * Shows a preview of a song passed in as a media object and lets the caller keep or remove it.
 * onCreate reads the song fields from the intent extra, prepares a WebView and binds the title,
 * artist and cover views. onResume then asks a backend loader for the song's full page address;
 * once it arrives, the play button opens that address in an outside viewer. A second path drives
 * the site's HTML5 player inside the WebView through one step field that page-finish events,
 * timers and JavaScript callbacks all read and advance: clear the queue, poll until the queue
 * panel shows, reset the queue, load the song page, then press its play control. The use and
 * remove buttons end the activity with result codes 8 and 7, returning the starting intent.
 */
package com.obvara.android.obvara.ui.media.external;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.crashlytics.android.Crashlytics;
import com.obvara.android.obvara.R;
import com.obvara.android.mito.MitoActionBarActivity;
import com.obvara.android.mito.http.ObvaraResponse;
import com.obvara.android.mito.http.HttpLoader;
import com.obvara.android.mito.post.MitoMediaObject;
import com.obvara.android.mito.ui.MitoAnimationHelper;
import com.obvara.android.mito.webservice.WSHelper;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements the loader callbacks itself, so the loader started in getGroovesharkSongURL reports
 * back to onLoadFinished on this activity.
 */
public class GroovesharkAudioPreviewActivity extends MitoActionBarActivity implements LoaderManager.LoaderCallbacks<ObvaraResponse> {

    //VIEWS
    private WebView webView;

    /**
     * Stages of the in-page playback sequence. onPageFinished switches on the current stage, and
     * loadSong, the readiness poll and checkAutoPlay move it forward.
     */
    private enum GroovesharkPlaySteps {
        GET_GROOVESHARK_URL,
        CLEAR_QUEUE,
        CHECK_READY_TO_LOAD_SONG,
        LOAD_SONG,
        PLAY_SONG,
        PLAYING_SONG
    }

    /**
     * Loader ids come from ordinal(), so GET_GROOVESHARK_SONG_URL is id 0 and onLoadFinished
     * compares against that same ordinal. Reordering the constants changes the ids.
     */
    public enum Loaders {
        GET_GROOVESHARK_SONG_URL;
    }

    private boolean prepared = false;
    /**
     * Created with the activity and released in onStop, on back press and by the remove button.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Set true only when the page's play-now click reports success in autoPlaySong. While it is
     * true, checkAutoPlay and autoPlaySong do nothing, and onPause toggles the player through
     * playResume.
     */
    private boolean isPlaying = false;

    private TextView titleGSPreview;
    private TextView descGSPreview;
    private ImageView imageGSPreview;
    private RelativeLayout bottomBar;
    private ImageView btnPause;
    private ImageView btnPlay;
    private TextView btnUse;
    private TextView btnCancel;
    /**
     * Filled from the loader's response. While it is null, onResume treats the address as not yet
     * fetched, and the play button falls back to tinySongURL.
     */
    private String groovesharkURL;
    private String tinySongURL;
    private String songName;
    private String artistName;
    private String songId;
    private String albumId;

    private MitoMediaObject mediaObject;
    private Intent intent;
    /**
     * Page loaded by clearQueue; its page-finish event, arriving while in CLEAR_QUEUE, starts the
     * readiness poll.
     */
    private String queueURL = "http://html5.grooveshark.com/#!/queue";
    private boolean queueCleared = false;
    private boolean intialStage = true;

    /**
     * Shared by the UI thread, Timer threads and JavaScript callbacks. It starts at
     * GET_GROOVESHARK_URL, which is also the value onResume checks before fetching the address.
     */
    private GroovesharkPlaySteps gsCurrentStep = GroovesharkPlaySteps.GET_GROOVESHARK_URL;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.grooveshark_preview_activity);

        this.intent = getIntent();

        if(this.intent != null && this.intent.hasExtra("mitoMediaObject")) {
            this.mediaObject = this.intent.getParcelableExtra("mitoMediaObject");
            // The extra map's values are cast to String, so SongName, ArtistName and AlbumID must
            // be stored as strings or the cast throws ClassCastException.
            this.songName = (String) this.mediaObject.getExtra().get("SongName");
            this.artistName = (String) this.mediaObject.getExtra().get("ArtistName");
            this.albumId = (String) this.mediaObject.getExtra().get("AlbumID");
            this.tinySongURL = this.mediaObject.getUrl();
            this.songId = this.mediaObject.getId();

            // The WebView is set up before the view-binding methods run, because the button
            // handlers and lifecycle callbacks later use it.
            this.setupWebView();

            // SDK_INT above 8 means API 9 or later. On API 8 and below, the Froyo variant binds
            // the same views but attaches no click handlers.
            if (android.os.Build.VERSION.SDK_INT > 8) {
                ShowGroovesharkSong();
            }else {
                showGSFroyo();
            }

            // Both flags default to false, so a caller that passes neither gets a preview with no
            // use or remove button.
            if(this.intent.getBooleanExtra("CAN_REMOVE_MEDIA", false)) {
                loadRemoveButton();
            } else {
                hideRemoveButton();
            }

            if(this.intent.getBooleanExtra("CAN_ADD_MEDIA", false)) {
                loadUseButton();
            } else {
                hideUseButton();
            }

        } else {

            // With this in place, in case this activity was started without the
            // media object extra, we just finish this activity.
            finish();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {

        webView = (WebView) findViewById(R.id.gsPlayerwebView);
        WebSettings webViewSettings = webView.getSettings();

        // Cookies are wiped on every setup, so each preview starts the site with no earlier
        // session; cookie storage is then switched back on for the new one.
        CookieManager.getInstance().removeAllCookie();
        CookieManager.getInstance().setAcceptCookie(true);

        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setSaveFormData(false);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setSupportMultipleWindows(false);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);
        // JavaScript must be on for every javascript: URL and evaluateJavascript call made later
        // in this class to run.
        webView.getSettings().setJavaScriptEnabled(true);

        // The page is requested with a fixed mobile browser user agent. The markup checks in
        // checkAutoPlay look for mobile landing-page class names.
        final String USER_AGENT = "Mozilla/5.0 (Linux; Android 4.4; Nexus 4 Build/KRT16E) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.105 Mobile Safari";
        webViewSettings.setUserAgentString(USER_AGENT);

        webView.setWebChromeClient(new WebChromeClient() {
        });

        webView.setWebViewClient(new WebViewClient() {
            // Links on the desktop host are rewritten to the same path on the html5 host and
            // loaded in this view. Returning true stops the WebView's own handling of the original
            // link, and any other link falls to the default, which lets the WebView load it.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                System.out.println("shouldOverrideUrlLoading : = : " + url);

                if (url.startsWith("http://grooveshark.com/")) {
                    view.loadUrl(url.replace("http://grooveshark.com/", "http://html5.grooveshark.com/"));
                    return true;
                }

                return super.shouldOverrideUrlLoading(view, url);
            }

            // Each finished page advances the sequence according to the step it finished in.
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                switch (gsCurrentStep) {

                    // Pages that finish before the queue is cleared mark the queue as not cleared
                    // and leave the step unchanged.
                    case GET_GROOVESHARK_URL:

                        queueCleared = false;
                        break;

                    // The queue page loaded by clearQueue has finished. The step moves to
                    // CHECK_READY_TO_LOAD_SONG before the poll starts, because the poll calls
                    // loadSong only while the step still holds that value.
                    case CLEAR_QUEUE:

                        queueCleared = true;
                        gsCurrentStep = GroovesharkPlaySteps.CHECK_READY_TO_LOAD_SONG;

                        checkIfReadyToLoadSong();
                        break;

                    // A page that finishes while the poll runs moves the step to LOAD_SONG. The
                    // poll then no longer calls loadSong when it sees the queue panel.
                    case CHECK_READY_TO_LOAD_SONG:
                        gsCurrentStep = GroovesharkPlaySteps.LOAD_SONG;
                        break;

                    case LOAD_SONG:
                        int i = 0;
                        i++;
                        break;

                    // The song page loaded by playSong has finished, so its markup is checked for
                    // a way to start playback.
                    case PLAY_SONG:
                        checkAutoPlay();
                        break;

                    case PLAYING_SONG:
                        i = 0;
                        i++;
                        break;
                    default:
                        i = 0;
                        i++;
                        break;
                }

            }
        });
    }

    @Override
    public String getScreenName() {
        return "grooveshark_player";
    }

    protected void onResume() {
        super.onResume();

        // Runs only before the address has been fetched: with the step at its start and no
        // address, the controls stay hidden until onLoadFinished shows them. Coming back from the
        // outside viewer with the address already set does not refetch it.
        if (this.gsCurrentStep == GroovesharkPlaySteps.GET_GROOVESHARK_URL && groovesharkURL == null) {
            btnPause.setVisibility(View.INVISIBLE);
            btnPlay.setVisibility(View.INVISIBLE);
            bottomBar.setVisibility(View.INVISIBLE);
            getGroovesharkSongURL();
        }
    }

    private void getGroovesharkSongURL() {
        // The indicator is cancelable, so the user can dismiss it while the request runs.
        // onLoadFinished hides it on any response code.
        this.getActivityIndicator().setCancelable(true);
        this.getActivityIndicator().show();

        // WSHelper builds the request bundle from the short song link, and onCreateLoader reads
        // its uri and params keys.
        Bundle bundle = WSHelper.getGroovesharkRealURL(tinySongURL);

        // restartLoader is used rather than initLoader, so each call drops any earlier result for
        // this id and issues a fresh request.
        getSupportLoaderManager().restartLoader(Loaders.GET_GROOVESHARK_SONG_URL.ordinal(), bundle, this);
    }


    /**
     * Builds a GET HttpLoader from the bundle's uri and params entries. When args is null or has
     * no uri key, it returns null instead of a loader.
     */
    public Loader<ObvaraResponse> onCreateLoader(int id, Bundle args) {

        HttpLoader loader = null;

        if (args != null && args.containsKey("com.obvara.android.arg.uri")) {
            Uri uri = args.getParcelable("com.obvara.android.arg.uri");
            Bundle params = args.getParcelable("com.obvara.android.arg.params");
            loader = new HttpLoader(this, HttpLoader.HTTPVerb.GET, uri, params);
        }

        return loader;
    }

    /**
     * The address is stored only for a 200 response whose loader id matches, and the data is cast
     * to String. On any other code the indicator is hidden again, and play, pause and the bottom
     * bar stay invisible as onResume left them.
     */
    public void onLoadFinished(Loader<ObvaraResponse> loader, ObvaraResponse loaderResponse) {
        int loaderId = loader.getId();

        this.getActivityIndicator().hide();

        if (loaderResponse.getCode() == 200) {
            if (loaderId == Loaders.GET_GROOVESHARK_SONG_URL.ordinal()) {

                groovesharkURL = (String) loaderResponse.getData();
                // Pause stays hidden and play is shown, because nothing is playing yet and play
                // opens the fetched address.
                btnPause.setVisibility(View.INVISIBLE);
                btnPlay.setVisibility(View.VISIBLE);
                bottomBar.setVisibility(View.VISIBLE);
            }

        } else {
            getActivityIndicator().hide();
        }
    }

    public void onLoaderReset(Loader<ObvaraResponse> mitoLoader) {
    }


    /**
     * Starts the in-page sequence. It sets CLEAR_QUEUE before loading the queue page, so that
     * page's finish event starts the readiness poll.
     */
    private void clearQueue() {

        this.gsCurrentStep = GroovesharkPlaySteps.CLEAR_QUEUE;
        webView.loadUrl(queueURL);
    }

    /**
     * Polls the page on a java.util.Timer, first after 500 ms and then every 1000 ms (at 0.5 s,
     * 1.5 s, 2.5 s and so on), until the queue panel shows. Each tick hops to the UI thread,
     * because WebView calls must be made there.
     */
    private void checkIfReadyToLoadSong() {

        Timer t = new Timer ();

        //Set the schedule function and rate
        TimerTask tt = new TimerTask() {

            @Override
            public void run() {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    runOnUiThread(new Runnable() {
                    @Override @TargetApi(Build.VERSION_CODES.KITKAT)
                    public void run() {

                        String checkEditReadyJS = "document.getElementsByTagName('html')[0].outerHTML";

                        webView.evaluateJavascript(checkEditReadyJS, new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String response) {

                                // evaluateJavascript returns its result as a JSON string, so
                                // quotes inside the markup arrive escaped as backslash-quote; that
                                // is why the searched pattern carries escaped quotes. A match
                                // means the queue panel is open.
                                if (response != null && response.indexOf("div id=\\\"queue\\\" class=\\\"popover shown\\\"") >= 0) {

                                    // loadSong runs only if no page has finished since the poll
                                    // began, because onPageFinished moves the step on.
                                    if (gsCurrentStep == GroovesharkPlaySteps.CHECK_READY_TO_LOAD_SONG) {
                                        loadSong();
                                    }

                                    // cancel() here belongs to the enclosing TimerTask. Cancelling
                                    // the task and the Timer, then purging it, stops further ticks
                                    // and lets the Timer thread end.
                                    cancel();
                                    t.cancel();
                                    t.purge();
                                }
                            }
                        });
                    }
                });

                } else {

                    // evaluateJavascript needs KitKat, so on older releases the tick only hides
                    // the activity indicator.
                    didFinishedLoadingSong(false);
                }


            }

        };

        t.schedule(tt, 500, 1000);
    }

    /**
     * Resets the page's player queue with a javascript: URL. After 500 ms, on a Timer thread, it
     * sets PLAY_SONG and loads the song address, so that page's finish event calls checkAutoPlay.
     */
    private void loadSong() {

        gsCurrentStep = GroovesharkPlaySteps.LOAD_SONG;
        webView.loadUrl("javascript:(function() {GS.models.queue.reset()})()");

        Timer t = new Timer ();
        TimerTask tt = new TimerTask() {

            @Override
            public void run() {
                gsCurrentStep = GroovesharkPlaySteps.PLAY_SONG;
                playSong();
            }
        };

        t.schedule(tt, 500);
    }

    /**
     * Loads the address onLoadFinished stored; the page-finish event for it arrives in step
     * PLAY_SONG.
     */
    private void playSong() {

        String urlWithParms = this.groovesharkURL;
        webView.loadUrl(urlWithParms);
    }

    /**
     * Reads the loaded page's markup and picks a way to start playback. A loading indicator means
     * the audio is still buffering, so preload is switched off and the play-now button is clicked.
     * Otherwise the mobile landing buttons are searched for a playable link, and failing that the
     * sequence ends. It does nothing once isPlaying is true, and it calls itself again after
     * clicking a landing button.
     */
    private void checkAutoPlay() {

        this.getActivityIndicator().hide();

        if (!this.isPlaying) {

            runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    String js = "document.getElementsByTagName('html')[0].outerHTML;";

                    webView.evaluateJavascript(js, new ValueCallback<String>() {
                        @Override @TargetApi(Build.VERSION_CODES.KITKAT)
                        public void onReceiveValue(String response) {

                            // Null or empty markup skips every branch, leaving only the indicator
                            // hidden above.
                            if (response != null && !"".equals(response)) {

                                // The quotes are escaped here too, because the markup arrives
                                // JSON-encoded.
                                if (response.indexOf("div id=\\\"loading-center\\\" class=") >= 0) {

                                    // the song is caching make the player stop and play
                                    webView.loadUrl("javascript:(function() {document.getElementsByTagName('audio')[0].preload='none';})()");
                                    autoPlaySong();

                                } else if (response.indexOf("mobileLanding_button_playNow") >= 0) {

                                    // The count arrives as a bare JSON number such as 3, so it
                                    // parses directly as an int.
                                    String playButtonsSizeJS = "document.getElementsByClassName('mobileLanding_button').length;";

                                    webView.evaluateJavascript(playButtonsSizeJS, new ValueCallback<String>() {
                                        @Override
                                        public void onReceiveValue(String response) {

                                            if (response != null && !"".equals(response)) {

                                                int buttons = Integer.parseInt(response);

                                                if (buttons > 0) {

                                                    // Sends one href query per button, for example
                                                    // indices 0, 1 and 2 for three buttons. The replies
                                                    // arrive asynchronously and each is judged on its
                                                    // own.
                                                    for (int i=0; i<buttons; i++) {

                                                        // index is copied into a final local so the
                                                        // callbacks below can use it.
                                                        final int index = i;

                                                        String linksJS = "document.getElementsByClassName('mobileLanding_button')[" + index + "].href;";

                                                        webView.evaluateJavascript(linksJS, new ValueCallback<String>() {
                                                            @Override
                                                            public void onReceiveValue(String response) {

                                                                // A usable href comes back as a quoted JSON string
                                                                // longer than its two quote characters. A JavaScript
                                                                // null arrives without a leading quote and is
                                                                // skipped, as are links with the gs scheme.
                                                                if (response != null && response.length() > 2 && response.startsWith("\"") && !response.startsWith("\"gs://")) {

                                                                    // The step becomes PLAYING_SONG before the click, so
                                                                    // a page that finishes because of the click falls
                                                                    // into a case that does nothing.
                                                                    gsCurrentStep = GroovesharkPlaySteps.PLAYING_SONG;

                                                                    String playJS = "javascript:(function() {document.getElementsByClassName('mobileLanding_button')[" + index + "].click();})()";

                                                                    webView.loadUrl(playJS);

                                                                    // keep to checking if auto play worked
                                                                    checkAutoPlay();

                                                                }

                                                            }

                                                        });

                                                    }
                                                } else {
                                                    // With zero buttons, the sequence ends with
                                                    // isPlaying false.
                                                    isPlaying = false;

                                                    didFinishedLoadingSong(true);
                                                }


                                            } else {
                                                isPlaying = false;

                                                didFinishedLoadingSong(true);
                                            }
                                        }
                                    });

                                } else {
                                    // Markup with neither marker ends the sequence without
                                    // starting playback.
                                    isPlaying = false;

                                    didFinishedLoadingSong(true);
                                }


                            }

                        }
                    });

                } else {

                    // Below KitKat the markup cannot be read, so only the indicator is hidden.
                    didFinishedLoadingSong(false);
                }

            }
        });

        }

    }

    /**
     * Clicks the song page's play-now button inside a try block, so a missing button returns the
     * error message instead of breaking the script. The JSON-encoded reply is then compared with
     * the quoted word playing.
     */
    private void autoPlaySong() {

        if (!this.isPlaying) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                        String js = "function f() { " +
                                "try {" +
                                "document.getElementsByClassName('button song-page-play-now')[0].click();" +
                                "} catch(e) { " +
                                "  return e.message;" +
                                "} return \"playing\";" +
                                "} f();";

                        webView.evaluateJavascript(js, new ValueCallback<String>() {
                            @Override
                            @TargetApi(Build.VERSION_CODES.KITKAT)
                            public void onReceiveValue(String response) {

                                // isPlaying is reset first and set true only on the exact success
                                // reply, so any error message leaves it false.
                                isPlaying = false;

                                if (response != null && response.equals("\"playing\"")) {
                                    gsCurrentStep = GroovesharkPlaySteps.PLAYING_SONG;
                                    isPlaying = true;

                                    // didFinishedLoadingSong runs on both outcomes; its shown
                                    // effect is hiding the activity indicator.
                                    didFinishedLoadingSong(true);

                                }

                                didFinishedLoadingSong(true);
                            }
                        });
                    }

                }
            });

        }

    }

    private void didFinishedLoadingSong(boolean isAbleToPlay) {
        /** TODO show error if song not playing **/

        this.getActivityIndicator().hide();

    }

    // HIDES REMOVE BUTTON
    private void hideRemoveButton() {
        btnCancel = (TextView) findViewById(R.id.remove_grooveshark_media_button);
        btnCancel.setVisibility(View.GONE);
    }

    // SHOWS REMOVE BUTTON AND SETS UP BUTTON'S CALLBACK
    private void loadRemoveButton() {
        btnCancel = (TextView) findViewById(R.id.remove_grooveshark_media_button);
        btnCancel.setVisibility(View.VISIBLE);

        // Removal pauses the page's player through its pause() script, stops loading, releases the
        // MediaPlayer and destroys the WebView, then returns result code 7 with the starting
        // intent.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A failure in the pause script call is logged to Logcat and Crashlytics, so
                // removal still goes ahead.
                try {
                    webView.loadUrl("javascript:pause()");
                } catch (Exception e) {
                    Log.e("OBVARA ANDROID ", "Caught Exception", e);
                    Crashlytics.logException(e);
                }

                webView.stopLoading();
                mediaPlayer.release();
                webView.destroy();
                btnPause.setVisibility(View.INVISIBLE);
                btnPlay.setVisibility(View.VISIBLE);

                // Code 7 tells the caller this apart from the use button's 8. Both return the
                // intent that started this activity, media object included.
                setResult(7, intent);
                finish();
            }
        });
    }

    // HIDES USE BUTTON
    private void hideUseButton() {
        btnUse = (TextView) findViewById(R.id.use_grooveshark_media_button);
        btnUse.setVisibility(View.GONE);
    }

    // SHOWS USE BUTTON AND SETS UP BUTTON'S CALLBACK
    private void loadUseButton() {
        btnUse = (TextView) findViewById(R.id.use_grooveshark_media_button);
        btnUse.setVisibility(View.VISIBLE);

        btnUse.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Returns result code 8 with the starting intent, leaving the WebView for onStop
                // and onDestroy to stop and destroy.
                setResult(8, intent);
                finish();
            }

        });
    }

    /**
     * Froyo variant of the view binding: fills in title, artist and cover and hides play and
     * pause, but attaches no click handlers.
     */
    private void showGSFroyo() {

        titleGSPreview = (TextView) findViewById(R.id.titleGS);
        descGSPreview = (TextView) findViewById(R.id.descGS);
        imageGSPreview = (ImageView) findViewById(R.id.imageGS);
        bottomBar = (RelativeLayout) findViewById(R.id.bottomBar);
        btnPause = (ImageView) findViewById(R.id.btnPauses);
        btnPlay = (ImageView) findViewById(R.id.btnPlays);

        btnPause.setVisibility(View.INVISIBLE);
        btnPlay.setVisibility(View.INVISIBLE);

        titleGSPreview.setText(songName);
        descGSPreview.setText(artistName);
        try {
            // The cover address is built from the album id with a 500_ size prefix. A failure
            // while building or requesting it falls back to the bundled cover_500_album drawable
            // and is logged.
            String imgGSmed = "http://images.gs-cdn.net/static/albums/" + "500_" + albumId + ".jpg";
            AQuery aq = new AQuery(imageGSPreview);
            // AQuery fetches the image with the memory cache off and the file cache on.
            aq.image(imgGSmed, false, true, 0, -1, null, -1, Float.MAX_VALUE);
        } catch (Exception e) {
            imageGSPreview.setImageDrawable(getResources().getDrawable(R.drawable.cover_500_album));
            Log.e("OBVARA ANDROID ", Log.getStackTraceString(e), e);
            Crashlytics.logException(e);
        }



    }

    /**
     * Binds the same preview views as the Froyo variant, and also attaches click handlers to play
     * and pause.
     */
    private void ShowGroovesharkSong() {

        titleGSPreview = (TextView) findViewById(R.id.titleGS);
        descGSPreview = (TextView) findViewById(R.id.descGS);
        imageGSPreview = (ImageView) findViewById(R.id.imageGS);
        bottomBar = (RelativeLayout) findViewById(R.id.bottomBar);
        btnPause = (ImageView) findViewById(R.id.btnPauses);
        btnPlay = (ImageView) findViewById(R.id.btnPlays);

        titleGSPreview.setText(songName);
        descGSPreview.setText(artistName);
        try {
            String imgGSmed = "http://images.gs-cdn.net/static/albums/" + "500_" + albumId + ".jpg";
            AQuery aq = new AQuery(imageGSPreview);
            aq.image(imgGSmed, false, true, 0, -1, null, -1, Float.MAX_VALUE);
        } catch (Exception e) {
            imageGSPreview.setImageDrawable(getResources().getDrawable(R.drawable.cover_500_album));
            Log.e("OBVARA ANDROID ", "Caught Exception", e);
            Crashlytics.logException(e);
        }

        btnPlay.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {

                // Play opens the fetched full address in whatever app handles ACTION_VIEW. It
                // falls back to the short link while the loader has not answered.
                String gsUrl = groovesharkURL != null ? groovesharkURL : tinySongURL;

                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(gsUrl));
                startActivity(browserIntent);
                // Runs the app's slide-in transition after the outside activity starts.
                MitoAnimationHelper.slideIn(getInstance());

            }
        });

        btnPause.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {

                // playResume clicks the page's paused-queue control, so pause toggles the in-page
                // player; isPlaying is then cleared and the play button shown again.
                playResume();
                isPlaying = false;

                btnPause.setVisibility(View.INVISIBLE);
                btnPlay.setVisibility(View.VISIBLE);
            }
        });


    }

    /**
     * Clicks the element with class queue-actions-paused. If that click throws, the script returns
     * error_playing and a second script dispatches a synthetic bubbling, cancelable click event on
     * the same element. Below KitKat nothing runs.
     */
    private void playResume() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    String js =
                            "function f() { " +
                                    "try { " +
                                    "  document.getElementsByClassName('queue-actions-paused')[0].click(); " +
                                    "}" +
                                    "catch(e) { " +
                                    "  return \"error_playing\";" +
                                    "} return \"playing\";" +
                                    "} f();";

                    webView.evaluateJavascript(js, new ValueCallback<String>() {

                        @Override
                        @TargetApi(Build.VERSION_CODES.KITKAT)
                        public void onReceiveValue(String response) {

                            // The reply is JSON-encoded, hence the quotes inside the compared
                            // literal.
                            if ("\"error_playing\"".equals(response)) {
                                String code = "function clickable() { var a = document.getElementsByClassName('queue-actions-paused')[0]; var dispatch = document.createEvent('HTMLEvents'); dispatch.initEvent('click', true, true); a.dispatchEvent(dispatch); } clickable();";

                                webView.evaluateJavascript(code, new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String s) {

                                    }
                                });
                            }


                        }
                    });
                }

            }
        });
    }

    protected void onPause() {
        // Leaving the screen toggles the in-page player through playResume only when the page has
        // reported playback.
        if (isPlaying) {
            playResume();
        }

        super.onPause();
    }

    public void onStop() {
        super.onStop();

            // The WebView is paused and its loading stopped only on releases above 8. Any exception
            // from it is logged so onStop still finishes.
            if (android.os.Build.VERSION.SDK_INT > 8) {
                try {
                    webView.loadUrl("javascript:pause()");
                    webView.stopLoading();
                } catch (Exception e) {
                    Log.e("OBVARA ANDROID ", "Caught Exception", e);
                    Crashlytics.logException(e);
                }
            }

        // The MediaPlayer is released and the buttons reset on every release, whatever happened to
        // the WebView above.
        mediaPlayer.release();
        btnPause.setVisibility(View.INVISIBLE);
        btnPlay.setVisibility(View.VISIBLE);
    }

    /**
     * Destroys the WebView before the base class tears down. Any exception is logged so
     * super.onDestroy still runs.
     */
    public void onDestroy() {
        try {
            webView.destroy();
        } catch (Exception e) {
            Log.e("OBVARA ANDROID ", "Caught Exception", e);
        }

        super.onDestroy();
    }


    /**
     * Back press pauses the page's player and stops loading before the default handling finishes
     * the activity. Unlike the use and remove buttons it sets no result, so the caller gets the
     * default canceled result.
     */
    public void onBackPressed() {
        try {
            webView.loadUrl("javascript:pause()");
        } catch (Exception e) {
            Log.e("OBVARA ANDROID ", "Caught Exception", e);
        }

        webView.stopLoading();
        mediaPlayer.release();

        btnPause.setVisibility(View.INVISIBLE);
        btnPlay.setVisibility(View.VISIBLE);
        super.onBackPressed();
    }
}
