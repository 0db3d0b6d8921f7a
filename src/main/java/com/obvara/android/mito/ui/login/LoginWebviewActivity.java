package com.obvara.android.mito.ui.login;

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
import com.obvara.android.mito.MitoEngine;
import com.obvara.android.mito.authentication.AuthenticationManager;
import com.obvara.android.mito.authentication.AuthenticationManagerFactory;
import com.obvara.android.mito.http.ObvaraResponse;
import com.obvara.android.mito.http.HttpLoader;
import com.obvara.android.mito.plugins.MitoPlugin;
import com.obvara.android.mito.plugins.impl.tumblr.TumblrPlugin;
import com.obvara.android.mito.ui.MitoAnimationHelper;
import com.obvara.android.mito.ui.WebViewPostActivity;
import com.obvara.android.mito.webservice.WSConfiguration;
import com.obvara.android.mito.webservice.WSHelper;
import com.obvara.mito.R;

import java.util.Locale;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginWebviewActivity extends WebViewPostActivity implements LoaderManager.LoaderCallbacks<ObvaraResponse> {
    /**
     * Sent to the server as the return address, and matched as a prefix by the base class to catch
     * the result.
     */
    public static final String EVP_LOGIN_RESPONSE = "evp://login/response";
    public static final String KIND = "KIND";
    public static final String ERROR = "error";
    private final String DRAWABLE = "drawable";
    @Override
    public String getScreenName() {
        return "web_login";
    }
    /**
     * Loader ids come from the ordinals, so LOAD_USER_INFORMATION uses id 0.
     */
    public enum Loaders {
        LOAD_USER_INFORMATION,
    }
    private final String CUSTOM_LOGO = "_custom_logo";
    private String network, from;
    /**
     * Becomes true at the first dismissal of the activity indicator and is never cleared in this
     * class.
     */
    private boolean wasDismiss = false;

    private DialogInterface.OnDismissListener onDismissDialogListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialogInterface) {
            wasDismiss = true;
        }
    };

    // Cancelling the indicator leaves the screen unless it was dismissed before
    private DialogInterface.OnCancelListener onCancelDialogListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialogInterface) {
            if (!wasDismiss) {
                onBackPressed();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.onCreate has already set the layout, so the views looked up below exist. The
        // indicator is made cancelable so that the listener below can leave the screen.
        this.getActivityIndicator().setCancelable(true);
        this.getActivityIndicator().setOnDismissListener(this.onDismissDialogListener);
        this.getActivityIndicator().setOnCancelListener(this.onCancelDialogListener);
        network = getIntent().getStringExtra(NETWORK);
        from = getIntent().getStringExtra("from");
        LinearLayout header = (LinearLayout) this.findViewById(R.id.social_network_linear);
        // The header's layout params are replaced with RelativeLayout params that fill the parent
        // in both directions.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        header.setLayoutParams(params);
        ImageView logo = (ImageView) this.findViewById(R.id.networkLogo);
        TextView action = (TextView) this.findViewById(R.id.action_text);
        action.setVisibility(View.GONE);
        int drawableResourceId = this.getResources().getIdentifier(network + CUSTOM_LOGO, DRAWABLE, this.getPackageName());
        // The base onStart runs after this method and, for "twitter" or "facebook", replaces this
        // image with its own icon.
        logo.setImageResource(drawableResourceId);
    }

    @Override
    public String getCallBackUrl() {
        return EVP_LOGIN_RESPONSE;
    }

    @Override
    protected void buildRequest(WebView webView) {
        String access_token = AuthenticationManagerFactory.getAuthenticationManager(this).getAccessToken();
        String data = WSHelper.getSocialLoginByWebViewRequest(network, access_token, EVP_LOGIN_RESPONSE);
        String endPoint = WSConfiguration.getSocialLoginEndpoint();
        Uri post_uri = Uri.parse(endPoint);
        // The form body names the network, the access token and the callback URL, and it is posted
        // as UTF-8 bytes; the page's redirect later reaches handleCallBackUrlLoading.
        webView.postUrl(post_uri.toString(), EncodingUtils.getBytes(data.toString(), "UTF-8"));
    }

    @Override
    protected void handleCallBackUrlLoading(String url) {
        // Login counts as false when the JSON has no "login" key.
        final boolean[] isLogin = {false};
        Uri parse = Uri.parse(url);
        try {
            String error = null;
            String strData = parse.getQueryParameter(DATA);
            JSONObject data = new JSONObject(strData);
            if (data.has(LOGIN))
                isLogin[0] = data.getBoolean(LOGIN);
            if (data.has(ERROR))
                error = data.getString(ERROR);

            // For example, {"login":true} succeeds, while {"login":true,"error":"x"} or {}
            // finishes with RESULT_CANCELED.
            if (isLogin[0] && error == null) {
                // Only "tumblr" skips the user-information request; its plugin is cast to
                // TumblrPlugin and stores the returned user_id, which must be present in the JSON.
                if (!"tumblr".equals(network)) {
                    AuthenticationManager auth = AuthenticationManagerFactory.getAuthenticationManager(getApplicationContext());
                    Locale locale = getResources().getConfiguration().locale;
                    String access_token = auth.getAccessToken();
                    Bundle arg = WSHelper.getObvaraUserInformationRequest(access_token, locale.toString());

                    // The request carries the access token and the device locale string, for
                    // example "en_US"; the reply arrives in the loader onLoadFinished.
                    getSupportLoaderManager().restartLoader(Loaders.LOAD_USER_INFORMATION.ordinal(), arg, this);
                }
                else {
                    TumblrPlugin socialPlugin = (TumblrPlugin) MitoEngine.getInstance(getApplicationContext()).getPluginByKind(network);
                    socialPlugin.setValueForKey("user_id", data.getString("user_id"));
                    setResultsAndFinish();
                }
            }
            else {
                setResult(RESULT_CANCELED);
                finish();
            }
        }
        catch (JSONException e) {
            // A parsing failure is only logged, so the screen stays open; the base class then
            // hides the WebView once this method returns.
            Log.e("OBVARA ANDROID ", "Caught Exception", e);
            Crashlytics.logException(e);
        }
    }

    @Override
    public Loader<ObvaraResponse> onCreateLoader(int i, Bundle bundle) {

        // The indicator is shown for every loader creation, even when no loader is returned.
        this.getActivityIndicator().show();

        HttpLoader returnValue = null;
        if (Loaders.LOAD_USER_INFORMATION.ordinal() == i) {
            if (bundle != null && bundle.containsKey("com.obvara.android.arg.uri")) {
                Uri uri = bundle.getParcelable("com.obvara.android.arg.uri");
                Bundle params = bundle.getParcelable("com.obvara.android.arg.params");
                returnValue = new HttpLoader(this, HttpLoader.HTTPVerb.POST, uri, params);
            }
        }

        return returnValue;
    }

    @Override
    public void onLoaderReset(Loader<ObvaraResponse> objectLoader) {
    }

    @Override
    public void onLoadFinished(Loader<ObvaraResponse> objectLoader, ObvaraResponse obvaraResponse) {
        int statusCode = obvaraResponse.getCode();
        if (statusCode == 200) {
            MitoEngine instance = MitoEngine.getInstance(getApplicationContext());
            MitoPlugin plugin = instance.getPluginByKind(network);
            plugin.onLoginCallback();
            setResultsAndFinish();
        }
        else {
            // Dismissing the indicator also sets wasDismiss, so the cancel listener will no longer
            // leave the screen.
            this.getActivityIndicator().dismiss();
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * The result intent carries only the network under KIND, unlike LoginActivity, which also adds
     * the user id.
     */
    protected void setResultsAndFinish() {
        Intent i = new Intent();
        i.putExtra(KIND, network);
        setResult(RESULT_OK, i);
        finish();
    }

    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed already applies the slide-out; the extra call repeats it only when
        // the screen was opened with "from" set to "settings_from".
        if ("settings_from".equals(from)) {
            MitoAnimationHelper.slideOut(this);
        }
    }
}
