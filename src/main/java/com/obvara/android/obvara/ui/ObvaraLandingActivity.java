/*
 * Loads a localized landing page into a web view by POSTing the signed-in user's email to it. The
 * language path segment is the device language when it is English, Spanish or Portuguese, and
 * English otherwise. The activity indicator is shown just before the POST and hidden when a page
 * finishes loading. Any exception while encoding or posting is sent to Crashlytics instead of
 * crashing the screen.
 */
package com.obvara.android.obvara.ui;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.crashlytics.android.Crashlytics;
import com.obvara.android.obvara.MitoActionBarActivity;
import com.obvara.android.obvara.R;
import com.obvara.android.obvara.authentication.AuthenticationManager;
import com.obvara.android.obvara.authentication.AuthenticationManagerFactory;
import com.obvara.android.obvara.util.VersionUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ObvaraLandingActivity extends MitoActionBarActivity {

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.landing);

        WebView webView = (WebView) findViewById(R.id.webview);

        final String ENCODING = "UTF-8";
        final String REDIRECT_EMAIL_PARAMETER_KEY = "email";
        final String WEB_APP_LANDING_URL = "https://web.sample-app.example/mobile/landing/";

        // Example: a device set to French gives "fr", which is not in the list, so the URL ends in
        // "en"; a device set to Portuguese keeps "pt".
        List<String> availableLanguages = Arrays.asList(Locale.ENGLISH.getLanguage(), "es", "pt");
        String selectedLanguage = Locale.getDefault().getLanguage();
        if (!availableLanguages.contains(selectedLanguage)) {
            selectedLanguage = Locale.ENGLISH.getLanguage();
        }

        // getUser() and its email must be available here, so this screen assumes a signed-in user.
        AuthenticationManager authenticationManager = AuthenticationManagerFactory
                .getAuthenticationManager(getApplicationContext());

        // The POST body is the single form pair email=<URL-encoded user email>, sent as UTF-8 bytes below.
        String postData = REDIRECT_EMAIL_PARAMETER_KEY + '='
                + Uri.encode(authenticationManager.getUser().getEmail());

        // Both flags let the web view take focus from touches, which its form fields need in order
        // to accept typing.
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);

        // Enable JS
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // LOAD_NO_CACHE makes every load go to the network, so the landing page is never served
        // from the cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setSaveFormData(true);
        settings.setUseWideViewPort(true);
        settings.setSupportMultipleWindows(true);
        settings.setLoadWithOverviewMode(true);
        settings.setAllowContentAccess(true);
        // Pages may read content provider URIs but not local files.
        settings.setAllowFileAccess(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        // setMixedContentMode exists only from Lollipop on, which is why it is version-gated and
        // the method carries @TargetApi.
        if (VersionUtils.hasLollipopOrGreater()) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(true);

        // onPageFinished can fire for more than one page, but hiding an already hidden indicator
        // has no further effect.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                activityIndicator.hide();
            }
        });

        activityIndicator.show();
        // getBytes(String) declares a checked encoding exception, which is why the POST sits in a
        // try; the broad catch also takes runtime errors from postUrl.
        try {
            webView.postUrl(WEB_APP_LANDING_URL + selectedLanguage,
                    postData.getBytes(ENCODING));
        } catch (Exception ex) {
            Crashlytics.getInstance().core.logException(ex);
        }
    }


    /**
     * Animates the transition when leaving the activity
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        MitoAnimationHelper.slideOutFromTop(this);
    }

}
