/*
 * Shows a preview of one YouTube video that arrives as a parcelable media object under the
 * "mitoMediaObject" extra. The video plays through an HTML iframe in a WebView, with its title and
 * description shown beneath. The boolean extras CAN_REMOVE_MEDIA and CAN_ADD_MEDIA choose which of
 * the two buttons is visible. Each visible button returns the launching intent with a delete or
 * add result code and then closes the screen. The WebView is destroyed on back press and again in
 * onDestroy, and nulling the field after the first teardown makes the second one skip.
 */
package com.obvara.android.obvara.media.external;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.obvara.android.obvara.MitoActionBarActivity;
import com.obvara.android.obvara.R;
import com.obvara.android.obvara.media.IntentMediaBuilder;
import com.obvara.android.obvara.post.MediaObject;
import com.obvara.android.obvara.ui.MitoAnimationHelper;

@SuppressLint("ServiceCast")
public class YouTubeVideoPreviewActivity extends MitoActionBarActivity
{
    /**
     * Only videoID goes into the embedded player URL built in showYoutubeInformation.
     */
    private String videoURL, videoID;
    private WebView mWebView;
    private TextView btnUse, btnCancel;
    private String description;
    private String title;
    private TextView titleYTPreview, descYTPreview;
    /**
     * Kept as a field so the button listeners can return this same intent as the activity result.
     */
    private Intent intent;
    private MediaObject mediaObject;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.youtube_preview_activity);

        // Force landscape on small screens
        Display display = getWindowManager().getDefaultDisplay();
        // Raw display size in pixels; for example, 240x320 passes both tests and is locked to
        // landscape, while 320x480 fails the width test.
        int width = display.getWidth();
        int height = display.getHeight();
        if (width < 300 && height < 340)
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        intent = getIntent();
        if (intent != null && intent.hasExtra("mitoMediaObject"))
        {
            // Title and description come from the media object's extra data and are read before
            // showYoutubeInformation, which puts them on screen.
            mediaObject = intent.getParcelableExtra("mitoMediaObject");
            videoID = mediaObject.getId();
            videoURL = mediaObject.getUrl();
            title = mediaObject.getExtra().optString("title");
            description = mediaObject.getExtra().optString("description");
            if (videoURL != null && !videoURL.startsWith("http://"))
            {
                videoURL = "http://" + videoURL;
            }
            showYoutubeInformation();
            // Both flags default to false, so a caller that sets neither extra gets a preview with
            // no action buttons.
            if (intent.getBooleanExtra("CAN_REMOVE_MEDIA", false))
            {
                loadRemoveButton();
            }
            else
            {
                hideRemoveButton();
            }
            if (intent.getBooleanExtra("CAN_ADD_MEDIA", false))
            {
                loadUseButton();
            }
            else
            {
                hideUseButton();
            }
        }
        else
        {
            // Without a media object there is nothing to preview, so the screen closes before any
            // view is wired.
            finishWithSlide();
        }
    }

    private void hideRemoveButton()
    {
        btnCancel = (TextView) findViewById(R.id.remove_youtube_media_button);
        // GONE also frees the button's layout space, unlike INVISIBLE.
        btnCancel.setVisibility(View.GONE);
    }

    private void loadRemoveButton()
    {
        // get remove button
        btnCancel = (TextView) findViewById(R.id.remove_youtube_media_button);
        btnCancel.setVisibility(View.VISIBLE);
        // hook button click listener
        btnCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View clickedView)
            {
                // Hands back the launching intent, so the caller gets its own media object back.
                setResult(IntentMediaBuilder.DELETE_MEDIA_OBJECT_RESULT, intent);
                finishWithSlide();
            }
        });
    }

    private void hideUseButton()
    {
        btnUse = (TextView) findViewById(R.id.use_youtube_media_button);
        btnUse.setVisibility(View.GONE);
    }

    private void loadUseButton()
    {
        // get use button
        btnUse = (TextView) findViewById(R.id.use_youtube_media_button);
        btnUse.setVisibility(View.VISIBLE);
        // hook button click listener
        btnUse.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View clickedView)
            {
                // SearchMediaPageFragment reads this result to take "mitoMediaObject" from the
                // returned intent.
                setResult(IntentMediaBuilder.ADD_MEDIA_OBJECT_RESULT, intent);
                finishWithSlide();
            }
        });
    }

    private void showYoutubeInformation()
    {
        titleYTPreview = (TextView) findViewById(R.id.titleYT);
        descYTPreview = (TextView) findViewById(R.id.descYT);
        mWebView = (WebView) findViewById(R.id.youtube_webview_preview_video);
        // The page zeroes margins so the iframe fills the WebView at full width and height, and
        // the player source is the embed path followed by videoID and fixed query parameters.
        String customHTML = "<html><head><style>body,html,iframe{margin:0;padding:0;}</style><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" /><meta name=\"format-detection\" content=\"telephone=no\" /><meta name=\"viewport\" content=\"user-scalable=no, " +
            "initial-scale=1, maximum-scale=1, minimum-scale=1, width=device-width;\\\"</head><body style=\\\"margin:0 border:0\\\"><iframe id=\"player\" type=\"text/html\" width=\"100%\" height=\"100%\" src=\"http://www.youtube.com/embed/"
            + videoID + "?enablejsapi=1&html5=True&rel=0&showinfo=0\" frameborder=\"0\" border=\"0\"></iframe></body></html>";

        // CookieManager is a process-wide singleton, so this clears session cookies for every
        // WebView in the app, not just this one.
        CookieManager.getInstance().removeSessionCookie();
        // JavaScript must be on for the embedded player page, and a WebChromeClient is attached
        // before the content loads.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebChromeClient(new WebChromeClient());
        // A null base URL is enough because the iframe source is absolute.
        mWebView.loadDataWithBaseURL(null, customHTML, "text/html", "utf-8", null);
        mWebView.setVisibility(View.VISIBLE);
        titleYTPreview.setText(title);
        descYTPreview.setText(description);
    }

    @Override
    public void onBackPressed()
    {
        // The field is null when the media extra was missing, because showYoutubeInformation never
        // ran, or when onDestroy already tore the view down.
        if (mWebView != null)
        {
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }

        super.onBackPressed();
        // Runs after super.onBackPressed has finished the activity, so the exit slide replaces the
        // default transition.
        MitoAnimationHelper.slideOutFromTop(this);
    }

    @Override protected void onDestroy()
    {
        super.onDestroy();
        if (mWebView != null)
        {
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }
    }

    @Override
    public String getScreenName()
    {
        // Fixed name this activity reports to its base class.
        return "youtube_player";
    }
}
