/*
 * Lets a signed-in user change their password: tapping save checks that the new password and its
 * repeat match, then posts the access token, locale and both passwords through a loader.
 * onCreateLoader turns the request bundle into a POST HttpLoader, and onLoadFinished reads the
 * JSON reply. On success the access token from the reply replaces the stored one and the screen
 * closes; otherwise a dialog shows the server's error message or a generic error. The activity
 * indicator is shown when the loader is created and hidden when it finishes.
 */
package com.obvara.android.obvara.ui.settings.user.account;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.obvara.android.obvara.R;
import com.obvara.android.mito.MitoActionBarActivity;
import com.obvara.android.mito.authentication.AuthenticationManager;
import com.obvara.android.mito.authentication.AuthenticationManagerFactory;
import com.obvara.android.mito.http.ObvaraResponse;
import com.obvara.android.mito.http.HttpLoader;
import com.obvara.android.mito.ui.MitoAnimationHelper;
import com.obvara.android.mito.util.DialogUtils;
import com.obvara.android.mito.webservice.WSHelper;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeYourPassword extends MitoActionBarActivity implements LoaderManager.LoaderCallbacks<ObvaraResponse> {

	/**
	 * Loader id; restartLoader with it discards any earlier loader and result, so each tap sends a
	 * fresh request.
	 */
	private static final int CHANGE_YOUR_PASSWORD_REQUEST_ID = 21;

	/**
	 * Keys read from the JSON reply in onLoadFinished.
	 */
	public static final String ACCESS_TOKEN = "access_token";
	public static final String ERROR = "error";
	public static final String MESSAGE = "message";
	public static final String PWDCHANGED = "pwdchanged";

	private TextView oldPassword;
	private TextView newPassword;
	private TextView repeatPassword;

	@Override
	public String getScreenName() {
		return "change_password";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_your_password);
		View changeYourPasswordBtn = findViewById(R.id.save_new_password);
		changeYourPasswordBtn.setOnClickListener(changePasswordListener);
		oldPassword = (TextView) findViewById(R.id.passwordEditText);
		newPassword = (TextView) findViewById(R.id.newPasswordEditText);
		repeatPassword = (TextView) findViewById(R.id.repeatPasswordEditText);
	}

	/**
	 * Only the new and repeated passwords are compared, exactly and case-sensitively; the old
	 * password is not checked, and two empty fields count as a match.
	 */
	private boolean validInput() {
		return repeatPassword.getText().toString().equals(newPassword.getText().toString());
	}

	private void makeChangeYourPasswordRequest() {
		AuthenticationManager authenticationManager = AuthenticationManagerFactory.getAuthenticationManager(getApplicationContext());
		Locale currentLocale = getResources().getConfiguration().locale;
		String accessToken = authenticationManager.getAccessToken();
		// The locale is sent in its toString form, for example en_US.
		Bundle args = WSHelper.getChangeYourPasswordRequest(accessToken, currentLocale.toString(), oldPassword.getText().toString(), newPassword.getText().toString());
		getSupportLoaderManager().restartLoader(CHANGE_YOUR_PASSWORD_REQUEST_ID, args, this);
	}

	private View.OnClickListener changePasswordListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (validInput()) {
				makeChangeYourPasswordRequest();
			} else {
				// getInstance() supplies the activity, because inside the anonymous listener this
				// refers to the listener.
				DialogUtils.showDialogOk(getInstance(), getString(R.string.obvara), getString(R.string.password_mismatch));
			}
		}

	};

	@Override
	public Loader<ObvaraResponse> onCreateLoader(int id, Bundle args) {
		activityIndicator.show();
		HttpLoader loader = null;
		// Without the URI key no loader is built and null is returned.
		if (args != null && args.containsKey("com.obvara.android.arg.uri")) {
			Uri action = args.getParcelable("com.obvara.android.arg.uri");
			Bundle params = args.getParcelable("com.obvara.android.arg.params");
			loader = new HttpLoader(this, HttpLoader.HTTPVerb.POST, action, params);
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<ObvaraResponse> loader, ObvaraResponse response) {
		activityIndicator.hide();
		// Only status 200 is parsed; any other code just hides the indicator and leaves the form
		// as it is.
		final int statusCode = response.getCode();
		if (statusCode == 200) {
			try {
				JSONObject responseJson = new JSONObject(response.getData());
				// getBoolean throws when "pwdchanged" is missing or not a boolean, so such a body
				// goes to the catch below.
				final boolean pwdChanges = responseJson.getBoolean(PWDCHANGED);
				final boolean hasError = responseJson.has(ERROR);
				// An error key wins over pwdchanged: when both are present, the server message is
				// shown and the stored token is kept.
				if (!hasError && pwdChanges) {
					// A missing access_token throws into the catch, so the stored token is
					// replaced only when the reply carries a new one.
					String accessToken = responseJson.getString(ACCESS_TOKEN);
					AuthenticationManager authenticationManager = AuthenticationManagerFactory.getAuthenticationManager(getApplicationContext());
					authenticationManager.saveAccessToken(accessToken);
					finish();
					MitoAnimationHelper.slideOut(this);
				} else if (hasError) {
					// error must be an object holding a string message; otherwise the generic
					// error dialog from the catch is shown.
					String message = responseJson.getJSONObject(ERROR).getString(MESSAGE);
					DialogUtils.showDialogOk(this, getString(R.string.obvara), message);
				} else {
					DialogUtils.showDialogOk(this, getString(R.string.obvara), getString(R.string.change_password_error));
				}
			} catch (JSONException e) {
				Log.e("OBVARA ANDROID ", "Caught Exception", e);
				Crashlytics.logException(e);
				DialogUtils.showDialogOk(this, getString(R.string.obvara), getString(R.string.change_password_error));
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<ObvaraResponse> loader) {
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		MitoAnimationHelper.slideOut(this);
	}

}
