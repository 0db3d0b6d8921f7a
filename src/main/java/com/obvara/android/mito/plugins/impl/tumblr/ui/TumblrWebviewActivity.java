/*
 * Runs the Tumblr OAuth login in a WebView and registers the account with the app's backend. On
 * start a loader asks the backend for the consumer key and secret; with them the signpost consumer
 * fetches a request token and the WebView loads the authorize page. When the page redirects to the
 * callback, the verifier is exchanged for an access token, the user name is read from the Tumblr
 * API and a second loader posts the credentials back. A successful store opens the plugin's blog
 * settings, whose result decides whether the plugin is in use before the activity finishes.
 */
package com.obvara.android.mito.plugins.impl.tumblr.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.obvara.android.mito.MitoActionBarActivity;
import com.obvara.android.mito.MitoEngine;
import com.obvara.android.mito.authentication.AuthenticationManager;
import com.obvara.android.mito.authentication.AuthenticationManagerFactory;
import com.obvara.android.mito.helpers.MitoBroadcastSender;
import com.obvara.android.mito.http.ObvaraResponse;
import com.obvara.android.mito.http.HttpLoader;
import com.obvara.android.mito.plugins.impl.tumblr.TumblrPlugin;
import com.obvara.android.mito.webservice.WSHelper;
import com.obvara.mito.R;

import java.util.Locale;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthProvider;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class TumblrWebviewActivity extends MitoActionBarActivity implements
		LoaderManager.LoaderCallbacks<ObvaraResponse> {
	public static final String REQUEST_URL = "https://www.tumblr.com/oauth/request_token";
	public static final String ACCESS_URL = "https://www.tumblr.com/oauth/access_token";
	public static final String AUTHORIZE_URL = "https://www.tumblr.com/oauth/authorize";
	
	/**
	 * Static, so shared by every instance; consumer is assigned only once the backend returns both
	 * key and secret, and provider is rebuilt in each onCreate.
	 */
	private static CommonsHttpOAuthConsumer consumer;
	private static CommonsHttpOAuthProvider provider;

	/**
	 * Tumblr redirects here after authorization; shouldOverrideUrlLoading matches URLs by this
	 * prefix alone.
	 */
	static String CALLBACK_URL_PREFIX = "evp://";
	static String CALLBACK_URL = CALLBACK_URL_PREFIX + "tumblrLogin";

	public static final String KIND = "KIND";
	/**
	 * Request code for the blog settings screen; onActivityResult acts on it before finishing.
	 */
	private final int REQUEST_SET_PAGE = 701;
	static final int TUMBLR_SELBLOG_REQ_CODE = 20;

	String CONSUMER_KEY = null;
	String CONSUMER_SECRET = null;
	private String tumblrAccessToken = null;
	private String tumblrAccessSecret = null;
	private String tumblrOAuthToken = null;
	private String tumblrOAuthVerifier = null;

	private final String DRAWABLE = "drawable";
	private final String CUSTOM_LOGO = "_custom_logo";
	private WebView webView;
	private boolean loggedIn;
	private String network;
	private boolean wasDismiss = false;
	private boolean gotResponse = false;

	private java.lang.String from;

	/**
	 * True from a successful credential store onward and kept across recreation by
	 * onSaveInstanceState; while set, onStart does not restart the login and onResume keeps the
	 * WebView hidden.
	 */
	private boolean selectingBlog = false;

	/**
	 * Ordinals serve as loader ids, so onLoadFinished tells the two requests apart by
	 * loader.getId().
	 */
	public enum Loaders {
		GET_OAUTH_INFORMATION, STORE_OAUTH_USER_CREDENTIALS
	}

	@Override
	public String getScreenName() {
		return "tumblr_login";
	}

	private DialogInterface.OnDismissListener onDismissDialogListener = new DialogInterface.OnDismissListener() {

		@Override
		public void onDismiss(DialogInterface dialog) {
			wasDismiss = true;
		}
	};

	/**
	 * wasDismiss is set on any dismissal of the indicator and never cleared, so cancelling the
	 * indicator backs out of the activity only if no dismissal was recorded first.
	 */
	private DialogInterface.OnCancelListener onCancelDialogListener = new DialogInterface.OnCancelListener() {

		@Override
		public void onCancel(DialogInterface dialog) {
			if (!wasDismiss) {
				onBackPressed();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_tumblr);

		provider = new CommonsHttpOAuthProvider(REQUEST_URL, ACCESS_URL, AUTHORIZE_URL);

		getActivityIndicator().setCancelable(true);
		getActivityIndicator().setOnDismissListener(onDismissDialogListener);
		getActivityIndicator().setOnCancelListener(onCancelDialogListener);

		network = getIntent().getStringExtra("network");
		from = getIntent().getStringExtra("from");

		webView = (WebView) findViewById(R.id.webview);

		LinearLayout linearHeader = (LinearLayout) findViewById(R.id.social_network_linear);
		linearHeader
				.setLayoutParams(new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

		ImageView logo = (ImageView) findViewById(R.id.networkLogo);

		TextView actionText = (TextView) findViewById(R.id.action_text);
		actionText.setVisibility(View.GONE);

		// The resource name is the network kind plus "_custom_logo", e.g. "tumblr" gives drawable
		// tumblr_custom_logo; getIdentifier returns 0 when no such drawable exists.
		int drawable = getResources().getIdentifier(network + CUSTOM_LOGO,
				DRAWABLE, getPackageName());
		logo.setImageResource(drawable);
		
		if (savedInstanceState != null) {
			selectingBlog = savedInstanceState.getBoolean("selectingBlog", false);
		}
	}

	/**
	 * Fetches a request token with the static consumer and returns the authorize URL carrying
	 * CALLBACK_URL; consumer must be set first, and any failure is logged and yields null, which
	 * setupWebView turns into an error exit.
	 */
	private String setAuthURL() {
		String result = null;
		try {
			result = provider.retrieveRequestToken(consumer, CALLBACK_URL);
		} catch (Exception exception) {
			exception.printStackTrace();
			Crashlytics.logException(exception);
		}
		return result;
	}

	@Override
	public void onStart() {
		super.onStart();
		// The thread policy permits everything because the token requests in setAuthURL and
		// shouldOverrideUrlLoading and the user info call in getOAuthUserId do network I/O on the
		// main thread.
		if (Build.VERSION.SDK_INT > 8) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		if (!selectingBlog) {
			runOnUiThread(new Runnable() {
				public void run() {
					getOAuthConsumerInfo();
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (selectingBlog) {
			webView.setVisibility(View.INVISIBLE);
		} else {
			webView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("selectingBlog", selectingBlog);
	}

	/**
	 * Shows the indicator and restarts the GET_OAUTH_INFORMATION loader with a request built from
	 * the app's own access token and the locale string (e.g. en_US); restartLoader drops any
	 * earlier loader with that id, so each start sends a fresh request.
	 */
	public void getOAuthConsumerInfo() {
		getActivityIndicator().show();
		getActivityIndicator().setCancelable(true);
		Locale locale = getResources().getConfiguration().locale;

		AuthenticationManager an = AuthenticationManagerFactory
				.getAuthenticationManager(getApplicationContext());
		String accessToken = an.getAccessToken();

		Bundle params = WSHelper.getOAuthInformationRequest(accessToken,
				locale.toString(), "tumblr");
		getSupportLoaderManager().restartLoader(
				Loaders.GET_OAUTH_INFORMATION.ordinal(), params, this);
	}

	/**
	 * Builds a POST HttpLoader from the uri and params packed into the bundle by WSHelper; a
	 * bundle without the uri key gives no loader.
	 */
	@Override
	public Loader<ObvaraResponse> onCreateLoader(int id, Bundle args) {
		HttpLoader loader = null;
		if (args != null && args.containsKey("com.obvara.android.arg.uri")) {
			Uri uri = args.getParcelable("com.obvara.android.arg.uri");
			Bundle params = args.getParcelable("com.obvara.android.arg.params");
			loader = new HttpLoader(TumblrWebviewActivity.this,
					HttpLoader.HTTPVerb.POST, uri, params);

		} else {
			return null;
		}

		return loader;
	}

	@Override
	public void onLoaderReset(Loader<ObvaraResponse> loader) {
	}

	@Override
	public void onLoadFinished(Loader<ObvaraResponse> loader,
			ObvaraResponse somethingHappened) {
		int status = somethingHappened.getCode();
		// A non-200 status from either loader hides the indicator and ends with an error.
		if (status == 200) {
			if (loader.getId() == Loaders.GET_OAUTH_INFORMATION.ordinal()) {
				try {
					JSONObject data = new JSONObject(
							somethingHappened.getData());
					CONSUMER_KEY = data.optString("consumer_key", null);
					CONSUMER_SECRET = data.optString("consumer_secret", null);
					// optString with a null fallback leaves a missing field null, so a new
					// consumer is built only when both fields are present.
					if (CONSUMER_KEY != null && CONSUMER_SECRET != null) {
						consumer = new CommonsHttpOAuthConsumer(CONSUMER_KEY,
								CONSUMER_SECRET);
					}
					if (consumer == null) {
						getActivityIndicator().hide();
						finishWithError();
					} else {
						// Not cancelable from here until onPageFinished hides it, so the user
						// waits for the authorize page.
						getActivityIndicator().setCancelable(false);
						setupWebView();
					}
				} catch (Exception e) {
					getActivityIndicator().hide();
					Crashlytics.logException(e);
					finishWithError();
				}
			} else if (loader.getId() == Loaders.STORE_OAUTH_USER_CREDENTIALS
					.ordinal()) {
				try {
					JSONObject data = new JSONObject(
							somethingHappened.getData());
					// A stored account is identified by the id in the backend reply; without it,
					// or if the plugin rejects the reply, the activity ends with an error.
					if (data != null && data.has("id")) {
						TumblrPlugin plugin = (TumblrPlugin) MitoEngine
								.getInstance(getApplicationContext())
								.getPluginByKind("tumblr");
						if (!plugin.loginWithSelectedAccount(data)) {
							finishWithError();
						} else {
							// Set before the settings screen opens so that, when this activity
							// starts again on return, onStart skips a new login and onResume keeps
							// the WebView hidden.
							selectingBlog = true;
							plugin.showSettingsWithActivityForPlugin(
									getInstance(), true,
									data.getString("id"),
									REQUEST_SET_PAGE);
						}
					} else {
						getActivityIndicator().hide();
						finishWithError();
					}
				} catch (Exception e) {
					Crashlytics.logException(e);
					finishWithError();
				}
			}
		} else {
			getActivityIndicator().hide();
			finishWithError();
		}
	}

	/**
	 * Every result ends the activity; only REQUEST_SET_PAGE updates the plugin, marking it in use
	 * and storing its preferences on RESULT_OK or marking it not in use otherwise, then
	 * broadcasting a settings refresh and a header redraw.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			if (requestCode == REQUEST_SET_PAGE) {
				TumblrPlugin plugin = (TumblrPlugin) MitoEngine
						.getInstance(getApplicationContext()).getPluginByKind(
								"tumblr");
	
				plugin.setPluginInUse(resultCode == RESULT_OK);
	
				if (resultCode == RESULT_OK) {
					plugin.storePluginPreferences(this);
				}
				MitoBroadcastSender.updateSettings(getApplicationContext());
				MitoBroadcastSender.redrawHeaderBar(getInstance());
			} 
			super.onActivityResult(requestCode, resultCode, data);
			finish();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setupWebView() {
		String url = setAuthURL();

		if (url == null) {
			finishWithError();
		} else {
			// Clearing cookies, cache, history and form data opens the authorize page without
			// state from an earlier session.
			CookieManager.getInstance().removeAllCookie();
			webView.clearCache(true);
			webView.clearHistory();
			webView.clearFormData();
			webView.setFocusable(true);
			webView.setFocusableInTouchMode(true);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			webView.getSettings().setDomStorageEnabled(true);
			webView.getSettings().setDatabaseEnabled(true);
			webView.getSettings().setAppCacheEnabled(true);
			webView.getSettings().setUseWideViewPort(true);
			webView.getSettings().setSupportMultipleWindows(true);
			webView.getSettings().setLoadWithOverviewMode(true);
			webView.getSettings().setSaveFormData(false);
			webView.getSettings().setAllowContentAccess(true);
			webView.getSettings().setAllowFileAccess(true);
			webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(
					true);
			webView.setVerticalScrollBarEnabled(false);
			webView.setHorizontalScrollBarEnabled(true);
			webView.setBackgroundColor(Color.parseColor("#36506a"));
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onLoadResource(WebView view, String url) {
					super.onLoadResource(view, url);

				}

				@Override
				public void onPageFinished(WebView view, String url) {
					if (!gotResponse) {
						getActivityIndicator().hide();
					}
					super.onPageFinished(view, url);
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view,
						String url) {
					// Only the callback redirect is handled here; every other URL loads normally
					// in the WebView.
					if (url.startsWith(CALLBACK_URL_PREFIX)) {
						tumblrOAuthToken = Uri.parse(url).getQueryParameter(
								"oauth_token");
						tumblrOAuthVerifier = Uri.parse(url)
								.getQueryParameter("oauth_verifier");

						try {
							// Exchanges the request token for an access token using the verifier;
							// on success the consumer itself holds the new token and secret, which
							// are read back below.
							provider.retrieveAccessToken(consumer,
									tumblrOAuthVerifier);
							tumblrAccessToken = consumer.getToken();
							tumblrAccessSecret = consumer.getTokenSecret();

							if (tumblrAccessSecret != null
									&& tumblrAccessToken != null) {
								loggedIn = true;
							}
						} catch (Exception e) {
							e.printStackTrace();
							finishWithError();
							return false;
						}

						if (!loggedIn) {
							finishWithError();
						} else {
							getOAuthUserId(tumblrAccessToken,
									tumblrAccessSecret);
						}

						// The WebView is hidden and the indicator made uncancelable while the
						// credential store request started by getOAuthUserId is in flight;
						// gotResponse stops onPageFinished from hiding the indicator.
						webView.setVisibility(View.INVISIBLE);
						getActivityIndicator().setCancelable(false);
						getActivityIndicator().show();
						gotResponse = true;
						return false;
					} else {
						return super.shouldOverrideUrlLoading(view, url);
					}
				}
			});

			webView.loadUrl(url);
		}
	}

	/**
	 * Signs a GET to the Tumblr user info endpoint with the access token pair and reads
	 * response.user.name as the user id; if any level is missing the id stays null and is still
	 * passed to saveOAuthToken, while a network or parse failure ends with an error.
	 */
	private void getOAuthUserId(String netAccessToken, String netAccessSecret) {
		try {

			HttpGet hpost = new HttpGet("https://api.tumblr.com/v2/user/info");
			consumer.setTokenWithSecret(netAccessToken, netAccessSecret);
			consumer.sign(hpost);

			HttpResponse response = new DefaultHttpClient().execute(hpost);
			String json_response = EntityUtils.toString(response.getEntity());
			JSONObject jsonResult = new JSONObject(json_response);
			String userId = null;
			JSONObject kind = jsonResult.optJSONObject("response");
			if (kind != null && kind.has("user")) {
				JSONObject user = kind.optJSONObject("user");
				if (user != null && user.has("name")) {
					userId = user.optString("name", null);
				}
			}
			saveOAuthToken(netAccessToken, netAccessSecret, userId);

		} catch (Exception e) {
			e.printStackTrace();
			finishWithError();
		}
	}

	/**
	 * Restarts the STORE_OAUTH_USER_CREDENTIALS loader with the app's access token, the locale,
	 * the Tumblr user name and the Tumblr token pair; onLoadFinished handles the reply.
	 */
	private void saveOAuthToken(String netAccessToken, String netAccessSecret,
			String userId) {
		Locale locale = getResources().getConfiguration().locale;

		AuthenticationManager an = AuthenticationManagerFactory
				.getAuthenticationManager(getApplicationContext());
		String accessToken = an.getAccessToken();

		Bundle params = WSHelper.getStoreOAuthCredentialsRequest(accessToken,
				locale.toString(), "tumblr", userId, netAccessToken,
				netAccessSecret);
		getSupportLoaderManager().restartLoader(
				Loaders.STORE_OAUTH_USER_CREDENTIALS.ordinal(), params, this);
	}

	/**
	 * Returns RESULT_OK with the network kind under KIND.
	 */
	protected void setResultsAndFinish() {
		Intent i = new Intent();
		i.putExtra(KIND, network);
		setResult(RESULT_OK, i);
		finish();
	}

	/**
	 * Finishing without setResult leaves the caller with the default RESULT_CANCELED.
	 */
	public void finishWithError() {
		Toast.makeText(TumblrWebviewActivity.this,
				R.string.generic_request_error, Toast.LENGTH_SHORT).show();
		finish();
	}
}
