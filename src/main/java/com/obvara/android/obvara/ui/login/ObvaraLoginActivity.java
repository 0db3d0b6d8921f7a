/*
 * Signs the user in with an email and password against the app's server and, on success, replaces
 * the stored credentials and push channel before moving on. One TextWatcher keeps the login button
 * enabled only while the email matches Patterns.EMAIL_ADDRESS and a password is typed, and the
 * click checks the same rule before calling makeRequest. makeRequest disables the button and
 * restarts the single login loader with a bundle from RequestsHelper; onLoadFinished re-enables
 * the button and reads the JSON reply. A reply with access_token and device_id is stored through
 * the AuthenticationManager and leads to email verification or to the main screen. Other 200
 * replies show the server's error_msg or a generic message.
 */
package com.obvara.android.obvara.ui.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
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
import com.obvara.android.obvara.device.DeviceManager;
import com.obvara.android.obvara.http.HttpLoader;
import com.obvara.android.obvara.http.HttpResponse;
import com.obvara.android.obvara.pusher.PusherImpl;
import com.obvara.android.obvara.ui.MitoAnimationHelper;
import com.obvara.android.obvara.ui.registration.VerifyEmailActivity;
import com.obvara.android.obvara.widgets.autocomplete.AccountsAutoCompleteAdapter;

import java.net.HttpURLConnection;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that shows the UI to allow the user login with a Obvara account
 */
public class ObvaraLoginActivity extends MitoFragmentActivity implements LoaderManager.LoaderCallbacks<HttpResponse> {
  
  /**
   * Loader ids for this activity
   */
  
  public enum Loaders {
    /**
     * Its ordinal, 0, is the loader ID passed to restartLoader.
     */
    LOADER_LOGIN
  }

  /**
   * JSON keys of the login response; access_token and device_id together mark a successful login.
   */
  private static final String USER_ID = "id";
  private static final String ACCESS_TOKEN = "access_token";
  private static final String DEVICE_ID = "device_id";
  private static final String EMAIL = "email";
  private static final String VERIFIED = "email_verified";
  private static final String FIRST_NAME = "first_name";
  private static final String LAST_NAME = "last_name";
  
  /**
   * Attributes
   */
  private EditText email;
  private EditText password;
  /**
   * This is kept as a field because makeRequest disables it and onLoadFinished re-enables it.
   */
  private View loginButton;
  
  
  @Override
  @SuppressLint("WrongViewCast")
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.obvara_account_login);
    // The email field is cast to AutoCompleteTextView just below so the accounts adapter can offer
    // suggestions; the lint suppression on onCreate covers that cast.
    email = (EditText) findViewById(R.id.email);
    AccountsAutoCompleteAdapter adapter = new AccountsAutoCompleteAdapter(this);
    ((AutoCompleteTextView) email).setAdapter(adapter);
    email.requestFocus();
    password = (EditText) findViewById(R.id.password);
    loginButton = findViewById(R.id.login);
    View forgotPassword = findViewById(R.id.forgotPassword);
    setLoginButtonBehaviour(loginButton);
    setForgotPasswordHandler(forgotPassword);

    //Show keyboard
    InputMethodManager inputManager = (InputMethodManager)
        getSystemService(Context.INPUT_METHOD_SERVICE);
    // SHOW_IMPLICIT asks for the keyboard on the focused email field without forcing it.
    inputManager.showSoftInput(email, InputMethodManager.SHOW_IMPLICIT);
  }
  
  @Override
  public void onBackPressed() {
    super.onBackPressed();
    MitoAnimationHelper.slideOut(this);
  }
  
  /**
   * Sets the click listeners for the forgot password button
   *
   * @param forgotPassword the button to set the OnClickListener
   */
  private void setForgotPasswordHandler(View forgotPassword) {
    forgotPassword.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent i = new Intent();
        // Forgot password opens as a separate screen on top of this one, so pressing back returns
        // here.
        i.setClass(ObvaraLoginActivity.this, ObvaraForgotPasswordActivity.class);
        startActivity(i);
        MitoAnimationHelper.slideIn(ObvaraLoginActivity.this);
      }
    });
  }
  
  /**
   * Adds a listener to the email and password fields to check if all fields are entered
   */
  private void setLoginButtonBehaviour(final View loginButton) {
    // One watcher serves both fields, so an edit in either one re-runs the full validation.
    TextWatcher watcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // to do nothing
      }
      
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // to do nothing
      }
      
      @Override
      public void afterTextChanged(Editable s) {
        loginButton.setEnabled(validateFields());
      }
    };
    email.addTextChangedListener(watcher);
    password.addTextChangedListener(watcher);
    
    loginButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The click checks the fields again, so makeRequest only runs on a valid form whatever the
        // button's enabled state.
        if (validateFields()) {
          makeRequest();
        }
      }
    });
  }
  
  /**
   * Validates that all fields have been entered
   * @return {@link Boolean}
   */
  private boolean validateFields() {
    boolean isEmailOk = !TextUtils.isEmpty(email.getText()) && (Patterns.EMAIL_ADDRESS.matcher(email.getText()).matches());
    boolean isPasswordEntered = !TextUtils.isEmpty(password.getText());
    return isEmailOk && isPasswordEntered;
  }
  
  /**
   * Sends the login request with the credentials to the Obvara server
   */
  private void makeRequest() {
    // The button stays disabled until onLoadFinished, so a second tap cannot restart the loader
    // while a request is outstanding.
    loginButton.setEnabled(false);
    Locale locale = getResources().getConfiguration().locale;

    //Taking the important data for the request
    DeviceManager deviceManager = DeviceManager.getInstance(this);
    // The request carries the device UUID, the DeviceManager's string form as the user agent, and
    // the configuration locale string, such as en_US.
    String userAgent=deviceManager.toString();
    String uuid=deviceManager.getDeviceUUID();
    Bundle loginParameters = RequestsHelper.getLoginRequest(email.getText().toString(), password.getText().toString(), uuid,userAgent, locale.toString());

    // restartLoader replaces any earlier login loader, so each tap sends the credentials currently
    // typed.
    getSupportLoaderManager().restartLoader(Loaders.LOADER_LOGIN.ordinal(), loginParameters, this);
  }
  
  @Override
  public Loader<HttpResponse> onCreateLoader(final int id, final Bundle args) {
    if (args != null && args.containsKey("com.obvara.android.arg.uri")) {
      return new HttpLoader(ObvaraLoginActivity.this, args);
    }
    return null;
  }

  @Override
  public void onLoadFinished(Loader<HttpResponse> loader, HttpResponse data) {
    // The button is re-enabled on every result, including null data and non-200 codes, for which
    // nothing else is shown.
    loginButton.setEnabled(true);
    if (data != null) {
      if (data.getCode() == HttpURLConnection.HTTP_OK) {
        try {
          JSONObject object = new JSONObject(data.getData());
          // Both access_token and device_id must be present; a 200 reply without them is treated
          // as a failure below.
          boolean registerFound = object.has(ACCESS_TOKEN) && object.has(DEVICE_ID);
          if (registerFound) {
            //Saves the access_token and device_id as it is the new access_token.
            Long deviceId = null;
            String userId = (object.has(USER_ID) ? (String) object.get(USER_ID) : null);
            String deviceToken = (object.has(ACCESS_TOKEN) ? object.getString(ACCESS_TOKEN) : null);
            String email = (object.has(EMAIL) ? (String) object.get(EMAIL) : null);
            String firstName = (object.has(FIRST_NAME) ? object.getString(FIRST_NAME) : null);
            String familyName = (object.has(LAST_NAME) ? object.getString(LAST_NAME) : null);

            // This is always true here because registerFound already required device_id; getLong
            // throws JSONException if the value is not a number.
            if (object.has(DEVICE_ID)) {
              deviceId = object.getLong(DEVICE_ID);
            }
            // optBoolean gives false when email_verified is absent, so such an account is sent to
            // verification.
            boolean verified = object.optBoolean(VERIFIED);
            AuthenticationManager authenticationManager = AuthenticationManagerFactory.getAuthenticationManager(getApplicationContext());
            // Earlier credentials are wiped first, so nothing from a previous account stays
            // alongside the new ones.
            authenticationManager.removeAllInformation();
            authenticationManager.saveUserID(userId);
            authenticationManager.saveDeviceId(deviceId);
            authenticationManager.saveAccessToken(deviceToken);

            // Profile fields are stored through the manager's User object; any field missing from
            // the reply is saved as null.
            BasicAuthenticationManager.User user = authenticationManager.getUser();
            user.saveUserEMail(email);
            user.saveUserFirstName(firstName);
            user.saveUserFamilyName(familyName);
            user.saveUserVerified(verified);

            //Replace current pusher credentials with new ones
            PusherImpl pushService = PusherImpl.getInstance(getApplicationContext());
            // The push service is disconnected and its notifications are cleared before the
            // channel is renewed for the new user; a deviceId of 42 is passed as the string 42.
            pushService.disconnect();
            pushService.removeNotifications();
            pushService.renewChannel(userId, "" + deviceId);

            // An unverified user is sent to VerifyEmailActivity with this activity left running; a
            // verified user goes to the main screen and the login screens are closed.
            if (!verified) {
              startVerificationActivity();
            } else {
              startMainActivity();
              ActivityCompat.finishAffinity(ObvaraLoginActivity.this);
            }
          } else {
            //No success request
            String message = getString(R.string.generic_request_error);
            // The server's error_msg replaces the generic text when it is present.
            if (object.has("error_msg")) {
              message = object.getString("error_msg");
            }
            Toast.makeText(ObvaraLoginActivity.this, message, Toast.LENGTH_LONG).show();
          }
        } catch (JSONException e) {
          //No success request
          String message = getString(R.string.generic_request_error);
          Toast.makeText(ObvaraLoginActivity.this, message, Toast.LENGTH_LONG).show();
          Log.e("OBVARA ANDROID ", message, e);
          Crashlytics.getInstance().core.logException(e);
        }
      }
    }
  }
  
  /**
   * Starts the VerifyEmailActivity
   */
  private void startVerificationActivity() {
    Intent verificationActivityIntent = new Intent();
    verificationActivityIntent.setClass(ObvaraLoginActivity.this, VerifyEmailActivity.class);
    startActivity(verificationActivityIntent);
  }

  /**
   * Starts the ObvaraMainActivity in a new task
   *
   */
  private void startMainActivity() {
    Intent mainActivityIntent = new Intent();
    mainActivityIntent.setClass(this, ObvaraMainActivity.class);
    mainActivityIntent.putExtra("shouldLoadUserInformation", true);
    // NEW_TASK combined with CLEAR_TASK starts the main activity in a fresh task, so the login
    // screens are not left beneath it.
    mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    startActivity(mainActivityIntent);
    MitoAnimationHelper.slideIn(ObvaraLoginActivity.this);
    // finishAffinity also closes the other activities of this affinity that remain in the current
    // task.
    ActivityCompat.finishAffinity(ObvaraLoginActivity.this);
  }
  
  @Override
  public void onLoaderReset(Loader<HttpResponse> loader) {
    //Nothing to do when a loader is reseted
  }
  
  @Override
  public String getScreenName() {
    return "login";
  }
}
