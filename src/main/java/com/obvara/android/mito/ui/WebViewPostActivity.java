/*
 * Base screen that sends a request inside a WebView and waits for the page to redirect to a
 * callback URL that carries the result. On the first onStart it sets up pull-to-refresh, clears
 * cookies, configures the WebView and then calls the subclass's buildRequest through doRequest.
 * The WebViewClient catches any URL that starts with getCallBackUrl(), marks the callback as
 * received, passes the URL to handleCallBackUrlLoading and hides the WebView. When any other page
 * finishes loading, the client hides the indicator and stops the spinner. A pull clears cookies
 * and the callback flag and repeats the request on the same WebView.
 */
package com.obvara.android.mito.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.obvara.android.mito.MitoActionBarActivity;
import com.obvara.mito.R;

public abstract class WebViewPostActivity extends MitoActionBarActivity {

    /* params for login / register request */
    protected final String USER_ID = "uid";
    protected final String EMAIL = "email";
    protected final String USER_NAME = "user_name";
    protected final String USER_SURNAME = "user_surname";
    protected final String DEVICE_ID = "device_id";
    protected final String FIRST_NAME = "first_name";
    protected final String LAST_NAME = "last_name";
    protected final String DATA = "data";
    protected final String CALLBACK = "callback";
    protected final String ACCESS_TOKEN = "access_token";
    protected final String TS = "ts";
    protected final String LOCALE = "locale";
    protected final String methodLogin = "login";
    protected final String LOGIN = "login";
    protected final String METHOD = "method";
    protected final String NETWORK = "network";
    protected final String REGISTER = "register";
    private SwipeRefreshLayout pullToRefreshView;
    /**
     * Set when the callback URL is caught and cleared by resetPage; while it is true,
     * onPageFinished leaves the indicator up for the subclass to handle.
     */
    private boolean hasReceivedCallback;
    /**
     * Stops onStart from repeating the setup and request when the screen returns to the
     * foreground; the refresh listener clears it, so the next onStart after a pull runs the whole
     * setup again.
     */
    private boolean didPerformRequest = false;

    private WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.social_network_web_view);
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (!didPerformRequest) {
            didPerformRequest = true;
            addRefreshHandler();
            // addRefreshHandler must run first because doRequest turns on the spinner of
            // pullToRefreshView, and prepareWebView supplies the configured WebView that the
            // request is loaded into.
            doRequest(prepareWebView());

            final Bundle bundle = getIntent().getExtras();
            ImageView logo = (ImageView) findViewById(R.id.networkLogo);
            if (bundle != null) {
                String network = bundle.getString("network");
                // Only "twitter" and "facebook" change the logo; any other value leaves the image
                // from the layout.
                switch (network) {
                    case "twitter":
                        logo.setImageResource(R.drawable.social_registration_icon_twitter);
                        break;
                    case "facebook":
                        logo.setImageResource(R.drawable.social_registration_icon_facebook);
                        break;
                }
            }
        }
    }

    @Override
    protected void onStop() {
        // pullToRefreshView is assigned in the first onStart, which always comes before onStop, so
        // the spinner can be stopped here.
        getActivityIndicator().hide();
        pullToRefreshView.setRefreshing(false);
        super.onStop();
    }

    protected void addRefreshHandler() {
        pullToRefreshView = (SwipeRefreshLayout) findViewById(R.id.pullToRefresh);
        // The spinner alternates blue and white across its four colour slots.
        pullToRefreshView.setColorSchemeColors(Color.BLUE, Color.WHITE, Color.BLUE, Color.WHITE);
        pullToRefreshView.setOnRefreshListener(onRefreshListener);
    }

    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        public void onRefresh() {
            // Resets cookies and the callback flag, then reuses the webView field that
            // prepareWebView set, so the same WebView repeats the request.
            didPerformRequest = false;
            resetPage();
            doRequest(webView);
        }
    };

    protected void doRequest(WebView webView) {
        // Shows both progress signs before the subclass starts loading; onPageFinished,
        // onLoadFinished or onStop hide them again.
        pullToRefreshView.setRefreshing(true);
        getActivityIndicator().show();
        buildRequest(webView);
    }

    /**
     * The subclass loads its request into the given WebView, for example by posting a form to an
     * endpoint.
     */
    protected abstract void buildRequest(WebView webView);

    protected WebView prepareWebView() {
        // Cookies are cleared before the WebView is looked up, so each request starts with no
        // cookies from earlier sessions.
        resetPage();
        webView = (WebView) findViewById(R.id.web_view_social_network);
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // LOAD_NO_CACHE makes each page load go to the network instead of using cached copies.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setSaveFormData(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
                super.onTooManyRedirects(view, cancelMsg, continueMsg);
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                super.onPageFinished(view, url);
                // Once the callback has been caught, later page loads do not hide the indicator or
                // stop the spinner here, because the subclass handles the result.
                if (hasReceivedCallback == false) {
                    getActivityIndicator().hide();
                    onLoadFinished(view);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                boolean returnValue = false;
                // This is a prefix match, so any URL that begins with the callback URL counts,
                // including one with a query string. For any other URL, the default client's
                // answer decides whether the WebView loads it itself.
                if (url.startsWith(getCallBackUrl())) {
                    hasReceivedCallback = true;

                    WebViewPostActivity.this.handleCallBackUrlLoading(url);

                    // Runs after the subclass has handled the URL, so the callback page is never
                    // shown to the user.
                    WebViewPostActivity.this.webView.setVisibility(View.INVISIBLE);
                } else {
                    returnValue = super.shouldOverrideUrlLoading(WebViewPostActivity.this.webView, url);
                }
                return returnValue;
            }
        });

        return webView;
    }

    /**
     * Stops the spinner and scrolls the page to the top. Subclasses that declare a loader
     * onLoadFinished with other parameters add a separate overload; they do not replace this
     * method.
     */
    protected void onLoadFinished(WebView view) {

        pullToRefreshView.setRefreshing(false);

        view.scrollTo(0, 0);
    }

    /**
     * @return the webview url to be called passed as callback
     */
    public abstract String getCallBackUrl();

    /**
     * @param url, the url passed as callback passed as a parameter from the webview
     */
    protected abstract void handleCallBackUrlLoading(String url);

    /**
     * Clears the callback flag and removes every cookie, then turns cookie acceptance back on so
     * the next page can set new cookies.
     */
    protected void resetPage() {
        hasReceivedCallback = false;
        CookieManager.getInstance().removeExpiredCookie();
        CookieManager.getInstance().removeSessionCookie();
        CookieManager.getInstance().removeAllCookie();
        CookieManager.getInstance().setAcceptCookie(true);
    }

    @Override
    public void onBackPressed() {
        // The indicator is hidden before the screen is finished. The slide-out is applied after
        // super.onBackPressed so that it affects the transition that finish starts.
        getActivityIndicator().hide();
        super.onBackPressed();
        MitoAnimationHelper.slideOut(this);
    }
}
