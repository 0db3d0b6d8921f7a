/*
 * Base for screens that run a network request inside a web view and pass the resulting callback
 * URL to subclasses. onCreate inflates the layout, sets up pull-to-refresh and picks a logo from
 * the network extra. onStart, on the first start only and only if performOnStart is true, clears
 * cookies, configures the web view and calls doRequest, which marks the request as done, starts
 * both progress indicators and calls the subclass's doRequest(WebView). The web view client
 * catches the first navigation to a URL beginning with getCallBackUrl(), hands it to
 * handleCallBackUrlLoading and stops it from loading. Pull-to-refresh repeats the same
 * reset-and-request path.
 */
package com.obvara.android.obvara.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.obvara.android.obvara.MitoActionBarActivity;
import com.obvara.android.obvara.R;
import com.obvara.android.obvara.util.VersionUtils;

/**
 * An {@link MitoActionBarActivity} extension that displays a webView for a network request
 * and hands the callback URL to subclasses
 *
 */
public abstract class WebViewPostActivity extends MitoActionBarActivity {
    /**
     * Taken from the network intent extra; it stays null when the intent has no extras.
     */
    protected String network;
    protected WebView webView;

    /**
     * Parameter names available to subclasses for building their requests.
     */
    protected final String USER_NAME = "user_name";
    protected final String DATA = "data";
    protected final String CALLBACK = "callback";
    protected final String TS = "ts";
    protected final String LOCALE = "locale";
    protected final String LOGIN = "login";
    protected final String METHOD = "method";
    protected final String NETWORK = "network";
    protected final String REGISTER = "register";

    /**
     * Set once the callback URL has been intercepted and cleared again by resetPage; while set,
     * finished pages no longer hide the indicator or run onLoadFinished.
     */
    private boolean hasReceivedCallback;
    private SwipeRefreshLayout pullToRefreshView;
    /**
     * A subclass can set this to false before onStart to stop the automatic request, and then
     * start it later through doRequest or onRefresh.
     */
    protected boolean performOnStart = true;
    /**
     * Guards onStart, which runs each time the activity becomes visible again, so returning from
     * the background does not reload the page.
     */
    protected boolean didPerformRequest = false;

    /*
     *
     * Activity Live Cycle Callbacks
     *
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_web_view);

        webView = (WebView) findViewById(R.id.web_view_social_network);
        addRefreshHandler();

        Bundle extra = getIntent().getExtras();
        ImageView imageView = (ImageView) findViewById(R.id.networkLogo);
        if (extra != null) {
            network = extra.getString("network");
            // Only the two known network strings change the logo; any other value leaves the
            // layout's default image.
            switch (network) {
                case "twitter":
                    imageView.setImageResource(R.drawable.social_registration_icon_twitter);
                    break;
                case "facebook":
                    imageView.setImageResource(R.drawable.social_registration_icon_facebook);
                    break;
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (!didPerformRequest && performOnStart) {
            prepareWebView();
            doRequest();
        }
    }

    @Override
    protected void onStop() {
        // Both indicators are stopped here so that neither keeps running while the screen is not
        // visible.
        getActivityIndicator().hide();
        pullToRefreshView.setRefreshing(false);
        super.onStop();
    }

    /*
     *
     * Inner Methods
     *
     */

    /**
     * Get the URL for call back
     */
    public abstract String getCallBackUrl();

    protected abstract void handleCallBackUrlLoading(String url);

    protected abstract void doRequest(WebView webView);

    /**
     * Must run after setContentView, since it looks up the refresh view; onStop, doRequest and
     * onLoadFinished all use pullToRefreshView.
     */
    protected void addRefreshHandler() {

        this.pullToRefreshView = (SwipeRefreshLayout) findViewById(R.id.pullToRefresh);
        this.pullToRefreshView.setColorSchemeColors(Color.BLUE, Color.WHITE, Color.BLUE, Color.WHITE);
        this.pullToRefreshView.setOnRefreshListener(onRefreshListener);
    }

    protected void doRequest() {
        // Set before the request starts so that a later onStart will not fire a second one.
        didPerformRequest = true;

        pullToRefreshView.setRefreshing(true);
        this.getActivityIndicator().show();
        doRequest(webView);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected WebView prepareWebView() {
        // resetPage clears hasReceivedCallback, so a new request starts with callback handling
        // reset.
        resetPage();
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);

        // Enable JS
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setSaveFormData(true);
        settings.setUseWideViewPort(true);
        settings.setSupportMultipleWindows(true);
        settings.setLoadWithOverviewMode(true);
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccess(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        if (VersionUtils.hasLollipopOrGreater()) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        if(VersionUtils.hasKitKatOrGreater()) {
            // The static call turns remote debugging on for every web view in the process, and
            // only when the app is built debuggable.
            WebView.setWebContentsDebuggingEnabled(
                    (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }

        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Once the callback has been seen, later page finishes do not hide the indicator
                // or inject the layout script, leaving the screen to the subclass's callback
                // handling.
                if (!hasReceivedCallback) {
                    getActivityIndicator().hide();
                    onLoadFinished(view);
                    view.requestLayout();
                }
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                // jQuery resources are not passed on
                if (url.contains("jquery")) {
                    return;
                }

                super.onLoadResource(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // jQuery URLs are left to the web view
                if (url.contains("jquery")) {
                    return false;
                }

                // Matching is by prefix: if getCallBackUrl() returns C, then C followed by a query
                // string or a path also counts as the callback.
                boolean hasFinishedRegistration = false;
                if (url.startsWith(getCallBackUrl())) {
                    hasFinishedRegistration = true;
                    hasReceivedCallback = true;
                    handleCallBackUrlLoading(url);
                }

                // The callback URL is consumed, so the web view does not try to load it.
                return hasFinishedRegistration || super.shouldOverrideUrlLoading(webView, url);
            }
        });

        return webView;
    }

    /**
     * Clears cookies
     */
    protected void resetPage() {

        hasReceivedCallback = false;

        // Removing all cookies wipes any prior login session so the request starts fresh;
        // acceptance is then turned on so the new session can store cookies.
        CookieManager.getInstance().removeExpiredCookie();
        CookieManager.getInstance().removeSessionCookie();
        CookieManager.getInstance().removeAllCookie();
        CookieManager.getInstance().setAcceptCookie(true);
    }


    @Override
    public void onBackPressed() {
        // The indicator is hidden first so it does not stay visible during the exit animation.
        getActivityIndicator().hide();
        super.onBackPressed();
        MitoAnimationHelper.slideOut(this);
    }

    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {

            // doRequest sets the flag to true again; the reset here keeps the listener's state in
            // step with resetPage, which also clears hasReceivedCallback so finished pages hide
            // the spinner again.
            didPerformRequest = false;
            resetPage();
            doRequest();

        }
    };

    /**
     * Lets subclasses start the same reset-and-request path from code, without a swipe gesture.
     */
    protected void onRefresh() {
        onRefreshListener.onRefresh();
    }

    /**
     * Runs only for pages finished before the callback arrives, and stops the pull-to-refresh
     * spinner.
     */
    protected void onLoadFinished(WebView view) {
        pullToRefreshView.setRefreshing(false);
        if (VersionUtils.hasKitKatOrGreater()) {
            // On KitKat and later, injects a script that makes the page body fill the view and
            // appends a viewport meta tag that fixes the scale at 1.0 and turns off user zoom.
            webView.loadUrl("javascript:(function(){"
                    + "   var elem=document.getElementsByTagName('body')[0]; "
                    + "   elem.style['position']='absolute';" + "   elem.style['width']='100%';"
                    + "   elem.style['height']='100%';"
                    + "   var metaTag=document.createElement('meta');"
                    + "   metaTag.name = 'viewport';"
                    + "   metaTag.content = 'width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=0';"
                    + "   document.getElementsByTagName('head')[0].appendChild(metaTag);"
                    + "})()");

        }
    }

}
