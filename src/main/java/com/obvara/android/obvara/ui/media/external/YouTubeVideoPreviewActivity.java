/*
 * Previews a video passed in the "mitoMediaObject" extra: it shows the title and description as
 * text and the video itself in an embedded player page loaded into a WebView. If that extra is
 * absent, the activity finishes at once. The "CAN_REMOVE_MEDIA" and "CAN_ADD_MEDIA" extras decide
 * whether the remove and use buttons appear. Each button ends the activity with result code 7 or 8
 * and returns the received intent as data. The WebView is torn down on back press or on
 * destruction.
 */
package com.obvara.android.obvara.ui.media.external;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.obvara.android.obvara.R;
import com.obvara.android.mito.MitoActionBarActivity;
import com.obvara.android.mito.post.MitoMediaObject;
import com.obvara.android.mito.ui.MitoAnimationHelper;
import com.obvara.android.mito.util.images.media.ImageLoader;

import java.io.InputStream;
import java.net.URL;

@SuppressLint("ServiceCast")
public class YouTubeVideoPreviewActivity extends MitoActionBarActivity
{
	public final static String YOUTUBE_PACKAGE_NAME = "com.google.android.youtube";
	public final static String YOUTUBE_CLASS_NAME = "com.google.android.youtube.WatchActivity";

	private Activity activity;
	private Intent intent;
	private TextView titleYTPreview;
	private TextView descYTPreview;
	private TextView btnCancel;
	private TextView btnUse;
	private WebView mWebView;
	private String videoID;
	private String videoURL;
	private String title;
	private String description;
	private String thumbnail;

	private WebChromeClient webViewChromeClient;

	private MitoMediaObject mediaObject;

	public ImageLoader imageLoader;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.youtube_preview_activity);

		// Both sizes are in pixels; landscape is forced only when the width is under 300 and the
		// height under 340, for example 240 by 320.
		Display display = getWindowManager().getDefaultDisplay();
		final int minScreenWidthDP = display.getWidth();
		final int minScreenHeightDP = display.getHeight();
		// Lock the orientation to landscape on very small screens.
		if( (minScreenWidthDP<300) && (minScreenHeightDP<340) ){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		activity = this;

		intent = getIntent();

		// Finishes without showing anything when there is no media object; the return keeps the
		// rest of onCreate from running on a finishing activity.
		if ( (intent == null) || (!intent.hasExtra("mitoMediaObject")) ) {
			finish();
			return;
		} 

		mediaObject = (MitoMediaObject) intent.getParcelableExtra("mitoMediaObject");
		// Title, description and image URL are read from the object's extra map by key.
		title       = (String) mediaObject.getExtra().get("title");
		description = (String) mediaObject.getExtra().get("description");
		thumbnail   = (String) mediaObject.getExtra().get("imageUrl");
		videoID     = mediaObject.getId();
		videoURL    = mediaObject.getUrl();

		if ( (videoURL != null) && (videoURL.startsWith("http://") == false) ) videoURL = "http://" + videoURL;

		imageLoader = new ImageLoader(activity.getApplicationContext());

		showYoutubeInformation();

		// Both extras default to false, so each button stays hidden unless the caller asks for it.
		if (intent.getBooleanExtra("CAN_REMOVE_MEDIA", false))loadRemoveButton(); else hideRemoveButton();

		if (intent.getBooleanExtra("CAN_ADD_MEDIA", false)) loadUseButton(); else hideUseButton(); 
	}

	@Override
	public String getScreenName()
	{
		return ("youtube_player");
	}

	private void hideRemoveButton ()
	{
		btnCancel = (TextView) findViewById(R.id.remove_youtube_media_button);
		btnCancel.setVisibility(View.GONE);
	}
	
	private void loadRemoveButton ()
	{
		btnCancel = (TextView) findViewById(R.id.remove_youtube_media_button);
		btnCancel.setVisibility(View.VISIBLE);
		
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
	            // Code 7 lets the caller tell removal apart from use, which sends code 8; both
	            // return the original intent.
	            setResult(7, intent);
	            finish();
			}
		});
	}

	private void hideUseButton ()
	{
		btnUse = (TextView) findViewById(R.id.use_youtube_media_button);
		btnUse.setVisibility(View.GONE);
	}
	
	private void loadUseButton ()
	{
		btnUse = (TextView) findViewById(R.id.use_youtube_media_button);
		btnUse.setVisibility(View.VISIBLE);
		
		btnUse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
	            setResult(8, intent);
	            finish();
			}
		});
	}

	private void showYoutubeInformation ()
	{
		titleYTPreview = (TextView) findViewById(R.id.titleYT);
		descYTPreview = (TextView) findViewById(R.id.descYT);
		mWebView = (WebView)findViewById(R.id.youtube_webview_preview_video);
		// Builds a page whose iframe fills the WebView with the embedded player; the video id is
		// URL-encoded before it joins the embed path and query.
		final String html = "<html><head><style>body,html,iframe{margin:0;padding:0;}</style>" +
				"<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />" +
				"<meta name=\"format-detection\" content=\"telephone=no\" />" +
				"<meta name=\"viewport\" content=\"user-scalable=no, initial-scale=1, maximum-scale=1, minimum-scale=1, width=device-width;\\\"" +
				"</head>"+
				"<body style=\\\"margin:0 border:0\\\">" +
				"<iframe id=\"player\" type=\"text/html\" width=\"100%\" height=\"100%\" "+
				"src=\"http://www.youtube.com/embed/" +
				Uri.encode(videoID) + "?enablejsapi=1&html5=True&rel=0&showinfo=0\" " +
				"frameborder=\"0\" " +				
				"border=\"0\"" +				
				"></iframe>" +
				"</body>" +
				"</html>";
		final String mime = "text/html";
		final String encoding = "utf-8";

		CookieManager cookieManager = CookieManager.getInstance();
		// Clears session cookies before the player page loads.
		cookieManager.removeSessionCookie();

		// JavaScript is enabled for the embedded player page, with a plain WebChromeClient
		// attached.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebChromeClient(new WebChromeClient());
		// A null base URL makes the HTML string load with about:blank as its origin.
		mWebView.loadDataWithBaseURL(null, html, mime, encoding, null);
		mWebView.setVisibility(View.VISIBLE);

		titleYTPreview.setText(title);
		descYTPreview.setText(description);
	}

	private Drawable grabImageFromUrl(String url) throws Exception {
		return Drawable.createFromStream((InputStream)new URL(url).getContent(), "src");
	}

	/**
	 * Opens the given string as a URI with ACTION_VIEW; the new-task flag lets a context that is
	 * not an activity start it.
	 */
	public static void launchYoutube(Context context, String vidID) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(vidID));
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}
	
	@Override
	public void onBackPressed() 	
	{
		// After the back press the WebView is destroyed and set to null, so onDestroy skips it;
		// the slide-out animation plays last.
		super.onBackPressed();					
		
		if (mWebView != null) {
			
			mWebView.removeAllViews();
			mWebView.destroy();
			mWebView = null;
		}
		
		MitoAnimationHelper.slideOut(this);
	}
	
	@Override
    protected void onDestroy() 
    {
		// Covers exits other than back, such as finish from the buttons; the null check skips a
		// WebView already destroyed in onBackPressed.
		super.onDestroy();
		
		if (mWebView != null) {
			
			mWebView.removeAllViews();
			mWebView.destroy();
			mWebView = null;
		}
    }	
}
