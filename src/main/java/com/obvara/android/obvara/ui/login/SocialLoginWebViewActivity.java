/*
 * Runs a social-network login inside a web view and returns the outcome to the calling activity.
 * onCreate reads the network kind and an optional group id from the intent and adjusts the header.
 * doRequest then loads the server's login page for that network, with the access token as a header
 * and a callback URL appended. When the page redirects to that callback, handleCallBackUrlLoading
 * parses the JSON in its data parameter. It finishes with RESULT_OK plus either an account
 * identifier or the raw user JSON, or with RESULT_CANCELED; cancelling the progress dialog behaves
 * like pressing back.
 */
package com.obvara.android.obvara.ui.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.obvara.android.obvara.R;
import com.obvara.android.obvara.UserProfileManager;
import com.obvara.android.obvara.api.services.GetUserInformationWS;
import com.obvara.android.obvara.authentication.AuthenticationManager;
import com.obvara.android.obvara.authentication.AuthenticationManagerFactory;
import com.obvara.android.obvara.creation.socialaccounts.SocialAccountFactory;
import com.obvara.android.obvara.helpers.UserResponseManager;
import com.obvara.android.obvara.http.HttpLoader;
import com.obvara.android.obvara.http.HttpResponse;
import com.obvara.android.obvara.http.UriBuilder;
import com.obvara.android.obvara.model.socialaccounts.SocialAccount;
import com.obvara.android.obvara.model.socialaccounts.SocialAccountIdentifier;
import com.obvara.android.obvara.ui.WebViewPostActivity;
import com.obvara.android.obvara.util.VersionUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialLoginWebViewActivity extends WebViewPostActivity implements LoaderManager.LoaderCallbacks<HttpResponse> {

    /**
     * Key under which the network kind is returned in every result intent built here.
     */
    public static final String KIND_EXTRA = "kind";
    public static final String ID = "id";
    public static final String ERROR = "error";
    private final String DRAWABLE = "drawable";
    private final String LOGO = "logo_";
    /**
     * Network kind from the "network" intent extra; it selects the logo, the login URL path
     * segment, the account factory and the tumblr layout patch.
     */
    private String kind;
    /**
     * Group id from the "from_group_extra" extra, passed through to the account factory; it is
     * null when the caller did not set that extra.
     */
    private String mFromGroupID;


    /**
     * Set once the progress dialog has been dismissed; after that a cancel no longer triggers
     * onBackPressed.
     */
    private boolean wasDismiss = false;

    private DialogInterface.OnDismissListener onDismissDialogListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            wasDismiss = true;
        }
    };
    /**
     * Cancelling the progress dialog (made cancelable in onCreate) leaves the screen as back
     * would, unless the dialog was already dismissed.
     */
    private DialogInterface.OnCancelListener onCancelDialogListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            if (wasDismiss) {
                return;
            }
            onBackPressed();
        }
    };

    @Override
    public String getScreenName() {
        return "web_login";
    }

    /**
     * Every loader id gets an HttpLoader built from the given args; the id only matters in
     * onLoadFinished.
     */
    @Override
    public Loader<HttpResponse> onCreateLoader(int id, Bundle args) {

        return new HttpLoader(this, args);
    }

    @Override
    public void onLoadFinished(Loader<HttpResponse> loader, HttpResponse response) {

        // Only the ACTIVE_ACCOUNT loader, id 0 as its ordinal, is handled: the user data is stored
        // and the screen finishes with RESULT_OK and the kind. Results for other ids are ignored.
        if (loader.getId() == Loaders.ACTIVE_ACCOUNT.ordinal()) {
            UserResponseManager userResponseManager = UserResponseManager.getInstance(this);
            userResponseManager.handleObvaraUserInformationResponse(response.getData());
            Intent intent = new Intent();
            intent.putExtra(KIND_EXTRA, kind);
            setResult(RESULT_OK, intent);
            finish();
        }

    }

    @Override
    public void onLoaderReset(Loader<HttpResponse> loader) {
    }

    public enum Loaders {
        ACTIVE_ACCOUNT
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The indicator is cancelable so the user can abort a slow login; the two listeners decide
        // whether that cancel acts as back.
        getActivityIndicator().setCancelable(true);
        getActivityIndicator().setOnDismissListener(onDismissDialogListener);
        getActivityIndicator().setOnCancelListener(onCancelDialogListener);

        kind = getIntent().getStringExtra("network");
        mFromGroupID = getIntent().getStringExtra("from_group_extra");


        // Every network but linkedin shows its logo in a full-size header; linkedin hides the top
        // bar instead.
        if (!"linkedin".equals(kind)) {
            LinearLayout networkWebLoginLinear = (LinearLayout) findViewById(R.id.social_network_linear);
            RelativeLayout.LayoutParams networkWebLoginLinearParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            networkWebLoginLinear.setLayoutParams(networkWebLoginLinearParams);
            ImageView networkLogo = (ImageView) findViewById(R.id.networkLogo);
            TextView tutorialText = (TextView) findViewById(R.id.action_text);
            tutorialText.setVisibility(View.GONE);
            // Drawable looked up by name, e.g. kind "tumblr" gives logo_tumblr; getIdentifier
            // returns 0 when no such drawable exists.
            int resIdDraw = getResources().getIdentifier(LOGO + kind, DRAWABLE, getPackageName());
            networkLogo.setImageResource(resIdDraw);
        } else {
            findViewById(R.id.topBar).setVisibility(View.GONE);
        }
    }

    @Override
    protected void doRequest(WebView webView) {

        String url;

        AuthenticationManager authenticationManager = AuthenticationManagerFactory
                .getAuthenticationManager(this);
        String userID = authenticationManager.getUserID();
        String accessToken = authenticationManager.getAccessToken();
        UserProfileManager userProfileManager = UserProfileManager.getInstance(this);
        String organizationId = userProfileManager.getCurrentProfile().getOrganizationID();
        // User id, organization id and kind are passed for the three placeholders in that order,
        // so the kind becomes the network segment of the path.
        Uri uri = UriBuilder.buildUri("user/{userId}/organization/{organizationId}/network/{networkId}/login", userID, organizationId, kind);

        // The callback value is the same string getCallBackUrl returns, so both must be changed
        // together.
        url = uri.toString() + "?" + "callback" + "=" + "evp://login/response";

        Map<String, String> requestHeaders = new HashMap<String, String>();
        // The access token travels in a request header rather than in the URL.
        requestHeaders.put("Obvara-AccessToken", accessToken);

        webView.loadUrl(url, requestHeaders);

    }


    @Override
    protected void handleCallBackUrlLoading(String webType) {
        Uri uri = Uri.parse(webType);

        try {
            String jsonData = uri.getQueryParameter("data");
            JSONObject jo = new JSONObject(jsonData);
            // Success needs login true and no error key: {"login":true,"user":{...}} succeeds,
            // while {"login":true,"error":"x"} or a missing login key ends with RESULT_CANCELED.
            boolean wasSuccess = jo.has("login") && jo.getBoolean("login");
            String error = jo.has("error") ? jo.getString("error") : null;
            if (wasSuccess && error == null) {
                // Requests the user information again once the login has succeeded.
                GetUserInformationWS.doRequest(getApplicationContext());
                // getJSONObject throws if the user key is missing, which lands in the catch below
                // without finishing the screen.
                JSONObject user = jo.getJSONObject("user");
                Intent intent = new Intent();
                intent.putExtra(KIND_EXTRA, kind);

                SocialAccount socialAccount = SocialAccountFactory.createFactory(this, kind)
                        .createAccountFromLoginResponse(jo, mFromGroupID);
                // When the factory can build an account from the response, the caller gets its
                // identifier; otherwise it gets the user JSON as a string to process itself.
                boolean addByParseResponse = socialAccount != null;
                if (addByParseResponse) {
                    intent.putExtra("account_identifier", SocialAccountIdentifier.buildFromSocialAccount(socialAccount));
                } else {
                    intent.putExtra("login_user_response", user.toString());
                }
                finishWithSlide(RESULT_OK, intent);

            } else {
                setResult(RESULT_CANCELED);
                finishWithSlide();

            }
        } catch (JSONException e) {
            // Malformed callback data is logged and reported; no result is set and the screen
            // stays open.
            Log.e("OBVARA ANDROID ", "Caught Exception", e);
            Crashlytics.getInstance().core.logException(e);
        }
    }

    @Override
    protected void onLoadFinished(WebView view) {
        super.onLoadFinished(view);

        int webViewContentHeight = view.getContentHeight();

        // On KitKat and later the tumblr page gets a style patch; the injected rule uses half the
        // content height, e.g. a height of 800 gives 400px.
        if (VersionUtils.hasKitKatOrGreater() && "tumblr".equals(kind)) {
            webView.loadUrl(
                    "javascript:(function(){   var style = document.createElement('style');   document.head.appendChild(style);   style.sheet.insertRule('.center_wrap::before { vertical-align: initial }', 0);   style.sheet.insertRule('.center_wrap::before { height:" + webViewContentHeight / 2 + "px }', 0);   document.getElementsByClassName('basic_message_container')[0].style.bottom='initial'})()"
            );
        }


    }

    /**
     * Must match the callback parameter appended in doRequest.
     */
    @Override
    public String getCallBackUrl() {
        return "evp://login/response";
    }


}
