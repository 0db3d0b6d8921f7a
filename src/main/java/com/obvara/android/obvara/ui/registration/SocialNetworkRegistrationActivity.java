/*
 * Signs a user in or up through a social network and hands the result to either the registration
 * form or the main screen. For "facebook" it runs the Facebook SDK login, possibly followed by a
 * second publish-permission login, and then posts the SDK token to the registrationWithToken
 * endpoint inside the web view. For any other network it posts device details to the registration
 * endpoint in the web view. A JSON answer, read either from the callback URL's "data" parameter or
 * from an HTTP loader, goes through handleResponse. That method either forwards a temporary id to
 * the user registration activity or stores the credentials and restarts the main activity. Two
 * flags, kept in the saved instance state, carry the publish-permission round across
 * onActivityResult calls.
 */
package com.obvara.android.obvara.ui.registration;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.webkit.WebView;

import com.crashlytics.android.Crashlytics;
import com.obvara.android.obvara.ObvaraMainActivity;
import com.obvara.android.obvara.authentication.AuthenticationManager;
import com.obvara.android.obvara.authentication.AuthenticationManagerFactory;
import com.obvara.android.obvara.authentication.BasicAuthenticationManager;
import com.obvara.android.obvara.device.DeviceManager;
import com.obvara.android.obvara.http.HttpLoader;
import com.obvara.android.obvara.http.HttpResponse;
import com.obvara.android.obvara.http.UriBuilder;
import com.obvara.android.obvara.pusher.PusherImpl;
import com.obvara.android.obvara.ui.MitoAnimationHelper;
import com.obvara.android.obvara.ui.WebViewPostActivity;
import com.obvara.android.obvara.util.MitoUtils;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialNetworkRegistrationActivity extends WebViewPostActivity implements LoaderManager.LoaderCallbacks<HttpResponse>, FacebookCallback<LoginResult> {

	/**
	 * Bundle keys under which the two flags below are saved and restored.
	 */
	public static final String IS_REQUESTING_PUBLISH_PERMISSIONS = "isRequestingPublishPermissions";
	public static final String SHOULD_DO_REGISTER = "shouldDoRegister";

	/**
	 * Set by onActivityResult after a publish-permission login was started, so the next result
	 * registers with the current token; reset once that happens.
	 */
	private boolean shouldDoRegisterWithToken = false;
	private boolean isRequestingPublishPermissions = false;
	/**
	 * Created only in the Facebook branch of doRequest; onActivityResult forwards every result to
	 * it.
	 */
	private CallbackManager mCallbackManager;
	@Override
	protected void doRequest(WebView webView) {
		if ("facebook".equals(network)) {
			performOnStart = false;
			prepareWebView();
			mCallbackManager = CallbackManager.Factory.create();
			LoginManager loginManager = LoginManager.getInstance();
			// Ends any previous SDK session so the login below starts fresh rather than reusing an
			// old token.
			loginManager.logOut();
			loginManager.setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
			// The callback is registered before login so that the result, routed through
			// mCallbackManager in onActivityResult, reaches onSuccess, onCancel or onError here.
			loginManager.registerCallback(mCallbackManager, this);
			loginManager.logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
			activityIndicator.hide();
		} else {
			DeviceManager deviceManager = DeviceManager.getInstance(this);
			String deviceInfo = deviceManager.toString();
			String deviceUUID = deviceManager.getDeviceUUID();
			Uri uri = UriBuilder.buildUri("user/network/{networkId}/registration", network);
			// Built as a form-encoded body; with network "abc" it becomes
			// "device=...&uuid=...&platform=mobile&callback=evp%3A%2F%2Flogin%2Fresponse&networkId=abc".
			String data = "";
			try {
				data += "device=" + URLEncoder.encode(deviceInfo, "UTF-8") + "&";
				data += "uuid=" + URLEncoder.encode(deviceUUID, "UTF-8") + "&";
				data += "platform=" + URLEncoder.encode("mobile", "UTF-8") + "&";
				data += "callback=" + URLEncoder.encode("evp://login/response", "UTF-8") + "&";
				data += "networkId=" + URLEncoder.encode(network, "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				// Every value is URL-encoded, so the body is plain ASCII and the default charset
				// of getBytes does not change it.
				webView.postUrl(uri.toString(), data.getBytes());
			} catch (Exception e) {
				Crashlytics.getInstance().core.logException(e);
			}
		}
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		if (bundle != null) {
			shouldDoRegisterWithToken = bundle.getBoolean(SHOULD_DO_REGISTER, false);
			isRequestingPublishPermissions = bundle.getBoolean(IS_REQUESTING_PUBLISH_PERMISSIONS, false);
		}
	}
	@Override
	public void onSuccess(LoginResult loginResult) {
		LoginManager loginManager = LoginManager.getInstance();
		// without a token or granted permissions, ask for publish permissions first
		if (AccessToken.getCurrentAccessToken() == null || AccessToken.getCurrentAccessToken().getPermissions().isEmpty()) {
			// Marks the second login so that onActivityResult, after dispatching this callback,
			// sets shouldDoRegisterWithToken for the next result.
			isRequestingPublishPermissions = true;
			// The list stays empty, so the publish login asks for no named permission.
			List<String> writePermissions = new ArrayList<>();
			loginManager.logInWithPublishPermissions(this, writePermissions);
		} else {
			// The granted permissions are joined into one string by MitoUtils and sent as the
			// "permissions" field.
			doRegisterWithToken(loginResult.getAccessToken().getToken(), MitoUtils.getStringFromList(loginResult.getRecentlyGrantedPermissions()));
		}
	}

	/**
	 * Calls the register with oauth token
	 *
	 * @param token the network access token
	 * @param permissions the granted permissions as a string
	 */
	public void doRegisterWithToken(String token, String permissions) {
		// The token was already handed in as a parameter, so ending the SDK session here does not
		// affect the request below.
		LoginManager.getInstance().logOut();

		getActivityIndicator().show();
		DeviceManager deviceManager = DeviceManager.getInstance(this);
		String deviceInfo = deviceManager.toString();
		String deviceUUID = deviceManager.getDeviceUUID();
		// Same body as the plain registration, plus the permissions and the network access token.
		Uri uri = UriBuilder.buildUri("user/network/{networkId}/registrationWithToken", network);
		String data = "";
		try {
			data += "device=" + URLEncoder.encode(deviceInfo, "UTF-8") + "&";
			data += "uuid=" + URLEncoder.encode(deviceUUID, "UTF-8") + "&";
			data += "platform=" + URLEncoder.encode("mobile", "UTF-8") + "&";
			data += "permissions=" + URLEncoder.encode(permissions, "UTF-8") + "&";
			data += "networkAccessToken=" + URLEncoder.encode(token, "UTF-8") + "&";
			data += "callback=" + URLEncoder.encode("evp://login/response", "UTF-8") + "&";
			data += "networkId=" + URLEncoder.encode(network, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			webView.postUrl(uri.toString(), data.getBytes());
		} catch (Exception e) {
			Crashlytics.getInstance().core.logException(e);
		}
	}

	@Override
	public void onCancel() {
		finishWithSlide();
	}

	@Override
	public void onError(FacebookException error) {
		finishWithSlide();
	}

	/**
	 * makeRestartActivityTask clears the current task, so the main activity becomes its root and
	 * back does not return here.
	 */
	private void startMainActivity() {
		Intent newIntent = new Intent();
		newIntent.setClass(this, ObvaraMainActivity.class);
		Intent mStartActivity = Intent.makeRestartActivityTask(newIntent.getComponent());
		mStartActivity.putExtra("shouldLoadUserInformation", true);
		startActivity(mStartActivity);
		MitoAnimationHelper.slideIn(this);
	}

	@Override
	protected void handleCallBackUrlLoading(String url) {
		Uri uri = Uri.parse(url);
		// The server passes its JSON answer in the "data" query parameter of the callback URL; a
		// parse failure is only logged and the screen stays as it is.
		String response = uri.getQueryParameter("data");
		JSONObject data = null;
		try {
			data = new JSONObject(response);
			handleResponse(data, network);
		} catch (JSONException e) {
			Log.e("OBVARA ANDROID ", "Caught Exception", e);
			Crashlytics.getInstance().core.log(Log.ERROR, "OBVARA ANDROID ", response);
		}
	}

	private void handleResponse(JSONObject data, String network) throws JSONException {
		// optString yields "" for absent keys, so email and names are never null and toRegister
		// always puts them as extras; getString and getLong instead throw JSONException when
		// temp_id, id or device_id is missing.
		String method = data.optString("method");
		String accessToken = data.optString(LoginResponse.ACCESS_TOKEN);
		String email = data.optString(LoginResponse.EMAIL);
		String firstName = data.optString(LoginResponse.FIRST_NAME);
		String lastName = data.optString(LoginResponse.LAST_NAME);
		if ("register".equals(method)) {
			String tempId = data.getString(LoginResponse.TEMP_ID);
			toRegister(tempId, network, email, firstName, lastName);
		} else {
			String userId = data.getString(LoginResponse.USER_ID);
			long deviceId = data.getLong(LoginResponse.DEVICE_ID);
			login(userId, accessToken, email, deviceId, firstName, lastName);
		}
	}

	private void toRegister(String tempId, String network, String email, String firstName, String lastName) {
		Intent intent = new Intent();
		intent.setClass(this, ObvaraUserRegistrationActivity.class);
		if (network != null) {
			intent.putExtra("network", network);
		}
		if (tempId != null) {
			intent.putExtra(LoginResponse.TEMP_ID, tempId);
		}
		if (email != null) {
			intent.putExtra(LoginResponse.EMAIL, email);
		}
		if (firstName != null) {
			intent.putExtra(LoginResponse.FIRST_NAME, firstName);
		}
		if (lastName != null) {
			intent.putExtra(LoginResponse.LAST_NAME, lastName);
		}
		startActivity(intent);
		MitoAnimationHelper.slideOut(this);
		finish();
	}

	private void login(String userId, String accessToken, String email, long deviceId, String firstName, String lastName) {

		AuthenticationManager authManager = AuthenticationManagerFactory.getAuthenticationManager(getApplicationContext());
		// removing all information before doing a new login
		authManager.removeAllInformation();
		BasicAuthenticationManager.User user = authManager.getUser();
		authManager.saveUserID(userId);
		authManager.saveAccessToken(accessToken);
		authManager.saveDeviceId(deviceId);
		user.saveUserEMail(email);
		user.saveUserFirstName(firstName);
		user.saveUserFamilyName(lastName);
		user.saveUserVerified(true);

		// The push connection is dropped and rebuilt for the new user and device, with the device
		// id passed as its decimal string.
		PusherImpl pusherImpl = PusherImpl.getInstance(getApplicationContext());
		pusherImpl.disconnect();
		pusherImpl.removeNotifications();
		pusherImpl.renewChannel(userId, deviceId + "");
		startMainActivity();
		finish();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(SHOULD_DO_REGISTER, shouldDoRegisterWithToken);
		outState.putBoolean(IS_REQUESTING_PUBLISH_PERMISSIONS, isRequestingPublishPermissions);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Dispatches to onSuccess first, so a publish request that onSuccess starts has already
		// set its flag when the checks below run.
		mCallbackManager.onActivityResult(requestCode, resultCode, data);
		// Second pass after a publish login: registers with whatever token the SDK now holds, then
		// clears both flags so later results do nothing.
		if (shouldDoRegisterWithToken) {
			if (AccessToken.getCurrentAccessToken() != null && AccessToken.getCurrentAccessToken().getPermissions() != null) {
				doRegisterWithToken(AccessToken.getCurrentAccessToken().getToken(),
						MitoUtils.getStringFromList(AccessToken.getCurrentAccessToken().getPermissions()));
			}
			isRequestingPublishPermissions = false;
			shouldDoRegisterWithToken = false;
		}
		// First pass: onSuccess has just started the publish login, so the next result must
		// register.
		if (isRequestingPublishPermissions) {
			shouldDoRegisterWithToken = true;
		}
	}

	////// period for http loaders ////////

	@Override
	public Loader<HttpResponse> onCreateLoader(int id, Bundle bundle) {
		// Only bundles carrying the URI argument get an HttpLoader; any other id yields no loader.
		if (bundle != null && bundle.containsKey("com.obvara.android.arg.uri")) {
			return new HttpLoader(this, bundle);
		}
		return null;
	}

	@Override
	public void onLoadFinished(Loader<HttpResponse> loader, HttpResponse response) {
		// Non-200 or empty responses are ignored; an HTML body is shown in the web view, and
		// anything else is treated as the JSON login answer.
		if (response.getCode() == 200 && response.getData() != null) {
			try {
				if (response.getData().contains("<html>")) {
					webView.loadData(response.getData(), "text/html", "UTF-8");
				} else {
					getActivityIndicator().hide();
					JSONObject data = new JSONObject(response.getData());
					handleResponse(data, network);
				}
			} catch (JSONException e) {
				getActivityIndicator().hide();
				Crashlytics.getInstance().core.logException(e);
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<HttpResponse> loader) {
		Log.w("web", "onLoaderReset");
	}

	////// end period for http loaders ////////

	public interface LoginResponse {
		String TEMP_ID = "temp_id";
		String EMAIL = "email";
		String FIRST_NAME = "first_name";
		String LAST_NAME = "last_name";
		String ACCESS_TOKEN = "access_token";
		String USER_ID = "id";
		String DEVICE_ID = "device_id";
	}

	@Override
	public String getCallBackUrl() {
		// Must equal the callback value sent in both POST bodies, because the server redirects to
		// it with the result.
		return "evp://login/response";
	}


	@Override
	public String getScreenName() {
		return "web_login";
	}

}
