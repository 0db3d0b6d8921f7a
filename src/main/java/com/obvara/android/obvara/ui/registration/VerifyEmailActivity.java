/*
 * Verifies a user's email with a code the server sends. On creation it asks the server to send the
 * code; when that succeeds, a background thread counts down 300 seconds on the resend button
 * through a Handler. Once six characters are typed, the PIN is checked, and a positive check leads
 * to registering the code with the stored device id. A successful registration marks the user
 * verified and restarts the main activity, closing this task. All three requests go through one
 * LoaderManager callback, told apart by the ordinal of the Loaders enum.
 */
package com.obvara.android.obvara.ui.registration;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.obvara.android.obvara.ObvaraMainActivity;
import com.obvara.android.obvara.MitoFragmentActivity;
import com.obvara.android.obvara.R;
import com.obvara.android.obvara.api.RequestsHelper;
import com.obvara.android.obvara.authentication.AuthenticationManager;
import com.obvara.android.obvara.authentication.AuthenticationManagerFactory;
import com.obvara.android.obvara.authentication.BasicAuthenticationManager;
import com.obvara.android.obvara.http.HttpLoader;
import com.obvara.android.obvara.http.HttpResponse;
import com.obvara.android.obvara.ui.MitoActivityIndicator;
import com.obvara.android.obvara.ui.MitoAnimationHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyEmailActivity extends MitoFragmentActivity implements LoaderManager.LoaderCallbacks<HttpResponse> {

	/**
	 * Counted in seconds, since the countdown thread sleeps 1000 ms per step.
	 */
	private static final int COUNT_TIME_TO_RESEND = 300;
	private EditText editTextVerifyCode;
	private Button resendCodeButton;
	private MitoActivityIndicator activityIndicator;
	public static final int PIN_LENGTH = 6;
	/**
	 * JSON keys of the server answers; VERIFICATION doubles as the screen name.
	 */
	private static final String SENT = "sent";
	private static final String VERIFICATION = "verification";

	/**
	 * Ordinals serve as loader ids: 0 send, 1 register, 2 verify.
	 */
	public enum Loaders {
		LOADER_SEND_VERIFICATION_CODE, LOADER_REGISTER_VERIFICATION_CODE, LOADER_VERIFY_PIN_CODE
	}

	private View.OnClickListener onClickResendButton = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// Disabled again so no second send starts while this one and its countdown run.
			resendCodeButton.setEnabled(false);
			sendEmailVerification();
		}
	};

	private TextWatcher onTextWatcherListener = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable editable) {
			// Fires only at exactly six characters; clearing the field after a wrong PIN resets
			// the length to 0, so the cleared text does not trigger another check.
			if (editable.toString().length() == PIN_LENGTH) {
				validateEnteredPin();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	};

	// shows the remaining seconds on the resend button and enables it when the count reaches 0
	private Handler handlerButton = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			// The message's what field carries the remaining seconds; for 42 the "XY" placeholder
			// in the combined label becomes "42".
			int value = msg.what;
			String text = getString(R.string.text_button_verify) + " (" + getString(R.string.text_button_verify_2) + ")";
			text = text.replace("XY", value + "");
			if (value == 0) {
				resendCodeButton.setEnabled(true);
				text = getString(R.string.text_button_verify);
			}
			resendCodeButton.setText(text);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.verify_email_activity);
		activityIndicator = new MitoActivityIndicator(this);
		editTextVerifyCode = (EditText) findViewById(R.id.edit_text_verify_code);
		editTextVerifyCode.addTextChangedListener(onTextWatcherListener);

		resendCodeButton = (Button) findViewById(R.id.resend_code_button);
		resendCodeButton.setOnClickListener(onClickResendButton);
		// The button stays disabled until the countdown from the first send reaches 0 or the send fails.
		resendCodeButton.setEnabled(false);
		sendEmailVerification();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		MitoAnimationHelper.slideOut(this);
	}

	private void sendEmailVerification() {
		AuthenticationManager authManager = AuthenticationManagerFactory.getAuthenticationManager(VerifyEmailActivity.this);
		Bundle bundle = RequestsHelper.getSendEmailVerificationCodeRequest(authManager.getAccessToken(), authManager.getUserID());
		// restartLoader replaces any earlier send loader, so a resend issues a fresh request
		// instead of returning the cached result.
		getSupportLoaderManager().restartLoader(VerifyEmailActivity.Loaders.LOADER_SEND_VERIFICATION_CODE.ordinal(), bundle, VerifyEmailActivity.this);
	}

	private void validateEnteredPin() {
		AuthenticationManager authManager = AuthenticationManagerFactory.getAuthenticationManager(VerifyEmailActivity.this);
		String userId = authManager.getUserID();
		Bundle bundle = RequestsHelper.getVerifyPinRequest(authManager.getAccessToken(), editTextVerifyCode.getText().toString(), userId);
		getSupportLoaderManager().restartLoader(VerifyEmailActivity.Loaders.LOADER_VERIFY_PIN_CODE.ordinal(), bundle, VerifyEmailActivity.this);
	}

	private void registerVerificationCode() {
		AuthenticationManager authManager = AuthenticationManagerFactory.getAuthenticationManager(VerifyEmailActivity.this);
		String userId = authManager.getUserID();
		// The numeric device id is sent as its decimal string.
		String deviceId = authManager.getDeviceId() + "";
		Bundle bundle = RequestsHelper.getRegisterVerificationCodeRequest(authManager.getAccessToken(), userId, editTextVerifyCode.getText().toString(),
				deviceId);
		getSupportLoaderManager()
				.restartLoader(VerifyEmailActivity.Loaders.LOADER_REGISTER_VERIFICATION_CODE.ordinal(), bundle, VerifyEmailActivity.this);
	}

	@Override
	public Loader<HttpResponse> onCreateLoader(int id, Bundle bundle) {
		if ((bundle != null) && (bundle.containsKey("com.obvara.android.arg.uri"))) {
			return new HttpLoader(this, bundle);
		} else {
			return null;
		}
	}

	@Override
	public void onLoadFinished(Loader<HttpResponse> loader, HttpResponse response) {
		activityIndicator.hide();
		int loaderId = loader.getId();
		// Non-200 responses show no message; a failed send re-enables the resend button.
		if (response.getCode() == 200) {
			try {
				if (loaderId == Loaders.LOADER_SEND_VERIFICATION_CODE.ordinal()) {
					JSONObject jsonResponse = new JSONObject(response.getData());
					// optInt returns 0 for a missing key, so an answer without "sent" counts as
					// not sent and closes the screen.
					boolean wasSent = jsonResponse.optInt(SENT) == 1;
					if (wasSent) {
						// Sleeps before each message, so the button shows 300 after one second and
						// reaches 0, becoming enabled, after 301 seconds with 301 messages.
						new Thread() {
							@Override
							public void run() {
								int counter = COUNT_TIME_TO_RESEND;
								while (counter >= 0) {
									try {
										Thread.sleep(1000);
										handlerButton.sendEmptyMessage(counter);
									} catch (InterruptedException e) {
										Crashlytics.logException(e);
									}
									counter--;
								}
							}
						}.start();
					} else {
						Toast.makeText(this, getString(R.string.generic_request_error), Toast.LENGTH_LONG).show();
						finish();
						MitoAnimationHelper.slideOut(this);
					}
				} else if (loaderId == Loaders.LOADER_VERIFY_PIN_CODE.ordinal()) {
					// Any failure here, including a parse error, clears the field and keeps the
					// user on this screen rather than closing it.
					try {
						JSONObject jsonResponse = new JSONObject(response.getData());
						boolean verify = jsonResponse.optInt(VERIFICATION) == 1;
						if (verify) {
							registerVerificationCode();
						} else {
							editTextVerifyCode.setText("");
							Toast.makeText(this, getString(R.string.verification_code_error), Toast.LENGTH_LONG).show();
						}
					} catch (Exception e) {
						Crashlytics.getInstance().core.logException(e);
						editTextVerifyCode.setText("");
						Toast.makeText(this, getString(R.string.verification_code_error), Toast.LENGTH_LONG).show();
					}
				} else if (loaderId == Loaders.LOADER_REGISTER_VERIFICATION_CODE.ordinal()) {
					JSONObject jsonResponse = new JSONObject(response.getData());
					boolean verify = jsonResponse.optInt(VERIFICATION) == 1;
					if (verify) {
						AuthenticationManager authManager = AuthenticationManagerFactory.getAuthenticationManager(getApplicationContext());
						BasicAuthenticationManager.User user = authManager.getUser();
						user.saveUserVerified(true);
						startMainActivity();
						// Finishes this activity and those below it in the task, so back does not
						// return to the verification flow.
						ActivityCompat.finishAffinity(VerifyEmailActivity.this);
					} else {
						Toast.makeText(this, getString(R.string.generic_request_error), Toast.LENGTH_LONG).show();
					}
				}

			} catch (JSONException e) {
				Log.e("OBVARA ANDROID ", "Caught Exception", e);
				Crashlytics.getInstance().core.logException(e);
				Toast.makeText(this, getString(R.string.generic_request_error), Toast.LENGTH_LONG).show();
				finish();
				MitoAnimationHelper.slideOut(this);
			}
		} else if (loaderId == Loaders.LOADER_SEND_VERIFICATION_CODE.ordinal()) {
			// Only a failed send re-enables the button; failed verify or register responses change
			// nothing.
			resendCodeButton.setEnabled(true);
		}
	}

	private void startMainActivity() {
		Intent newIntent = new Intent();
		newIntent.setClass(this, ObvaraMainActivity.class);
		Intent mStartActivity = Intent.makeRestartActivityTask(newIntent.getComponent());
		mStartActivity.putExtra("shouldLoadUserInformation", true);
		// Beyond loading user information, asks the main activity to show the add-network screen.
		mStartActivity.putExtra("should_show_add_network", true);
		startActivity(mStartActivity);
		MitoAnimationHelper.slideIn(this);
	}

	@Override
	public void onLoaderReset(Loader<HttpResponse> loader) {
	}

	@Override
	public String getScreenName() {
		return VERIFICATION;
	}
}
