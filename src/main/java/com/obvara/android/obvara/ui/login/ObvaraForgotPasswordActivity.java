package com.obvara.android.obvara.ui.login;

import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.obvara.android.obvara.MitoActionBarActivity;
import com.obvara.android.obvara.R;
import com.obvara.android.obvara.http.UriBuilder;
import com.obvara.android.obvara.ui.MitoAnimationHelper;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

/**
 * Activity that shows a WebView to allow the user to reset their password
 */
public class ObvaraForgotPasswordActivity extends MitoActionBarActivity {
  
  /**
   * Enum to hold the Loader Ids for this Activity
   */
  public enum Loaders {
    LOADER_SIGN_UP
  }
  
  /**
   * Sent to the server as the callback, and any navigation starting with it is read as the success
   * signal.
   */
  public static final String EVP_CALLBACK_URL = "evp://recover";
  
  /**
   * Flag to know if the server has returned us to our callback url and we alredy showed feedback to the user
   */
  private boolean hasReceivedCallback = false;
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.obvara_forgot_password);
    WebView wv = prepareWebView();
    
    String url = UriBuilder.getForgotObvaraPasswordEndpoint();
    //Pass data on POST to the server
    String postData = "locale=" + Locale.getDefault().toString() + "&callback=" + EVP_CALLBACK_URL;
    try {
      // UTF-8 is a required charset on every Java platform, so the catch only logs.
      wv.postUrl(url, postData.getBytes("UTF-8"));
    } catch (UnsupportedEncodingException e) {
      Crashlytics.getInstance().core.logException(e);
    }
  }
  
  @Override
  public void onBackPressed() {
    super.onBackPressed();
    // Runs after super.onBackPressed so the slide applies to the closing activity.
    MitoAnimationHelper.slideOut(this);
  }
  
  /**
   * Prepares the WebView to be shown into this activity before anything is loaded
   *
   * @return {@link WebView}
   */
  private WebView prepareWebView() {
    //Make sure we dont use cookies of previous session
    CookieManager.getInstance().removeExpiredCookie();
    // Cookies are cleared before the page loads so a previous login's session is not reused;
    // accepting is switched back on afterwards so the reset page can set its own.
    CookieManager.getInstance().removeSessionCookie();
    CookieManager.getInstance().removeAllCookie();
    CookieManager.getInstance().setAcceptCookie(true);
    //Start preparing the WebView
    WebView wv = (WebView) findViewById(R.id.web_view_forgot_password);
    wv.setFocusable(true);
    wv.setFocusableInTouchMode(true);
    wv.getSettings().setJavaScriptEnabled(true);
    // No cache, so every open fetches the form from the server.
    wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
    wv.getSettings().setDomStorageEnabled(true);
    wv.getSettings().setDatabaseEnabled(true);
    wv.getSettings().setAppCacheEnabled(false);
    wv.getSettings().setSaveFormData(false);
    wv.getSettings().setUseWideViewPort(true);
    wv.getSettings().setSupportMultipleWindows(false);
    wv.getSettings().setLoadWithOverviewMode(true);
    wv.setVerticalScrollBarEnabled(true);
    wv.setHorizontalScrollBarEnabled(false);
    wv.setWebViewClient(new WebViewClient() {
      @Override
      public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Once the callback was seen the activity is finishing, so the indicator is left alone.
        if (!hasReceivedCallback) {
          activityIndicator.hide();
        }
      }
      
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        //Intercepts the request to EVP domain
        if (url.startsWith(EVP_CALLBACK_URL)) {
          // Set before finishing so a later onPageFinished does not hide the indicator.
          hasReceivedCallback = true;
          notifyPasswordSentToEmail();
          finish();
          // The activity is already finishing; true consumes the URL so the WebView does not load it.
          return true;
        }
        // Any other URL gets the default handling and keeps loading in this WebView.
        return super.shouldOverrideUrlLoading(view, url);
      }
    });
    return wv;
  }
  
  /**
   * If the password reset has been succesfull, it shows a Toast message with the results
   */
  private void notifyPasswordSentToEmail() {
    String messageToShow = getString(R.string.password_link_sent);
    Toast.makeText(this, messageToShow, Toast.LENGTH_LONG).show();
  }
  
  @Override
  public String getScreenName() {
    return "forgot_password";
  }
}
