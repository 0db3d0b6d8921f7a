package com.obvara.android.mito.settings.facebook;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import com.crashlytics.android.Crashlytics;
import com.obvara.android.mito.MitoEngine;
import com.obvara.android.mito.authentication.AuthenticationManager;
import com.obvara.android.mito.authentication.AuthenticationManagerFactory;
import com.obvara.android.mito.plugins.MitoPlugin;
import com.obvara.android.mito.plugins.MitoPluginSettings;
import com.obvara.android.mito.ui.MitoAnimationHelper;
import com.obvara.android.mito.ui.WebViewPostActivity;
import com.obvara.android.mito.webservice.WSConfiguration;
import com.obvara.mito.R;

import java.util.Calendar;
import java.util.Locale;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request the publish permissions to a user for Facebook plugin
 * @see com.obvara.android.mito.authentication.AuthenticationManager
 *
 */
public class GetPermissionsActivity extends WebViewPostActivity {
	
	/**
	 * The same value is sent to the server as "callback" and returned by getCallBackUrl, tying the
	 * server redirect to handleCallBackUrlLoading.
	 */
	protected final String EVP_LOGIN_RESPONSE = "evp://";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    findViewById(R.id.action_text).setVisibility(View.GONE);
		
	}
	
	@Override
	public String getScreenName() {
		return "web_login";
	}
	
	/**
	 * Makes the e-mail script run only once per page. resetPage clears the flag so a reloaded form
	 * is filled in again.
	 */
	private boolean didEnterUserEmail = false;
	
	@Override
	protected void onLoadFinished(WebView webView) {
		super.onLoadFinished(webView);
		MitoPluginSettings mitoPluginSettings = new MitoPluginSettings(MitoEngine.getInstance(this).getPluginByKind("facebook"));
		
		if (!didEnterUserEmail) {
			didEnterUserEmail = true;
			// String.valueOf turns a null e-mail into the text "null", so quote always receives a
			// string.
			String userEMail = mitoPluginSettings.getEmail();
			// The e-mail is quoted as a JavaScript string literal so it cannot break out of the script
			String jsScript = "javascript:(function() { document.getElementsByName('email')[0].value = " + JSONObject.quote(String.valueOf(userEMail)) + "; " + 
					          "document.getElementsByName('email')[0].readOnly = true; " +
					          "document.getElementsByName('pass')[0].focus()" + "})()";
			// Loading a javascript: URL runs the script in the current page. It sets the first
			// element named email, makes it read-only, and moves focus to the first element named
			// pass.
			webView.loadUrl(jsScript);
		}
		
	}
	
	@Override
	protected void resetPage() {
		super.resetPage();
		didEnterUserEmail = false;
	}

	@Override
	public String getCallBackUrl() {
		return EVP_LOGIN_RESPONSE;
	}
	
	@Override
	protected void buildRequest(WebView webView) {
		MitoPlugin facebookPlugin = MitoEngine.getInstance(this).getPluginByKind("facebook");
		AuthenticationManager instance = AuthenticationManagerFactory.getAuthenticationManager(getApplicationContext());
		
		String accessToken = instance.getAccessToken();
		// The starting intent must carry extras. getExtras returns null when there are none, and
		// this line would then throw.
		String network = getIntent().getExtras().getString("network");
		JSONObject data = new JSONObject();
		try {
			data.put("method", "login");
			data.put("network", network);
			data.put("callback", EVP_LOGIN_RESPONSE);
			data.put("user_id", facebookPlugin.getLoggedInUserId()); 
		} catch (JSONException e) {
			Log.e("OBVARA ANDROID ", "Caught Exception", e);
			Crashlytics.logException(e);
		}
		String getPermissionsEndpoint = WSConfiguration.getGetPermissionEndpoint();
		Uri getPermissionEndpointUri = Uri.parse(getPermissionsEndpoint);
		// Builds a form body such as locale=en_US&ts=<epoch
		// millis>&access_token=<encoded>&data=<encoded JSON>. Only the token and the JSON are
		// URL-encoded.
		String postData = "locale=" + Locale.getDefault().toString() + "&ts=" + Calendar.getInstance().getTimeInMillis() + "&" + 
		                  "access_token" + "=" + Uri.encode(accessToken) + "&data=" + Uri.encode(data.toString());
		// The body is sent as UTF-8 bytes in a POST from the web view, so the server response is
		// what the user sees.
		webView.postUrl(getPermissionEndpointUri.toString(),org.apache.http.util.EncodingUtils.getBytes(postData, "UTF-8"));
	}
	
	
	@Override
	protected void handleCallBackUrlLoading(String url) {
		Log.d("OBVARA ANDROID ", "Callback: " + url);

		// The result is set before finish so the caller receives RESULT_OK. The callback URL
		// itself is only logged.
		setResult(RESULT_OK);
		finish();
		// Called after finish to apply the slide-out transition to the closing activity.
		MitoAnimationHelper.slideOut(this);
	}

}
