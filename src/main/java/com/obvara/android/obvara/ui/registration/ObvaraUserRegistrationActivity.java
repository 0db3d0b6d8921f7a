/*
 * Signs up a new account from a form of name, surname, email, password and confirmation,
 * optionally prefilled from intent extras. A text watcher shared by all five fields enables the
 * register button only while every field is filled, the email matches Android's address pattern
 * and both passwords agree. A tap disables the button, builds a social or plain registration
 * request bundle and runs it through an HttpLoader. onLoadFinished stores the returned credentials
 * and user details, opens either email verification or the main screen, and then re-enables the
 * button.
 */
package com.obvara.android.obvara.ui.registration;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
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
import com.obvara.android.obvara.ui.MitoAnimationHelper;
import com.obvara.android.obvara.widgets.autocomplete.AccountsAutoCompleteAdapter;

import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ObvaraUserRegistrationActivity extends MitoFragmentActivity implements
        LoaderManager.LoaderCallbacks<HttpResponse> {

    /**
     * The enum's ordinals serve as loader IDs; LOADER_REGISTER_USER is ordinal 0.
     */
    public enum Loaders {
        LOADER_REGISTER_USER
    }

    public static final String ERROR_MSG = "error_msg";
    private static final String USER_ID = "user_id";
    public static final String TEMP_ID = "temp_id";
    public static final String NETWORK = "network";
    /**
     * ACCESS_TOKEN and DEVICE_ID also name fields of the registration response, and both must be
     * present, with a non-empty token, for a 201 to count as success.
     */
    public static final String ACCESS_TOKEN = "access_token";
    public static final String DEVICE_ID = "device_id";

    private EditText nameEditText;
    private EditText surnameEditText;
    private EditText emailEditText;
    private EditText passwordEditText;
    private EditText confirmPasswordEditText;
    private View registerView;

    /**
     * Re-read from the TEMP_ID extra on each attempt; together with a NETWORK extra it selects the
     * social request.
     */
    private String tempID;
    /**
     * True only when the email was prefilled from the EMAIL extra; after a successful registration
     * it is narrowed to whether the submitted email still equals that extra.
     */
    private boolean isAVerifiedSourceOfEmail;

    /**
     * Intent extra keys for prefilled values; EMAIL is compared again with the submitted address
     * after registration succeeds.
     */
    public static final String EMAIL = "email";
    public static final String FIRST_NAME = "first_name";
    public static final String LAST_NAME = "last_name";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_registration_activity);

        String email = getIntent().getStringExtra(EMAIL);
        String name = getIntent().getStringExtra(FIRST_NAME);
        String surname = getIntent().getStringExtra(LAST_NAME);

        nameEditText = (EditText) findViewById(R.id.name_user_registration);
        surnameEditText = (EditText) findViewById(R.id.surname_user_registration);

        emailEditText = (EditText) findViewById(R.id.email_user_registration);
        AccountsAutoCompleteAdapter emailsAutoCompleteAdapter = new AccountsAutoCompleteAdapter(this);
        ((AutoCompleteTextView) emailEditText).setAdapter(emailsAutoCompleteAdapter);

        passwordEditText = (EditText) findViewById(R.id.password_user_registration);
        confirmPasswordEditText = (EditText) findViewById(R.id.confirm_password_user_registration);

        registerView = findViewById(R.id.user_registration_button);
        registerView.setOnClickListener(registerUserListener);
        isAVerifiedSourceOfEmail = false;

        // Only a prefilled email marks the email as verified; a prefilled name or surname has no
        // such effect.
        if (!TextUtils.isEmpty(email)) {
            emailEditText.setText(email);
            isAVerifiedSourceOfEmail = true;
        }

        if (name != null && !TextUtils.isEmpty(name)) {
            nameEditText.setText(name);
        }

        if (surname != null && !TextUtils.isEmpty(surname)) {
            surnameEditText.setText(surname);
        }

        InputMethodManager inputManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);

        // Put the initial focus on the first field that was not prefilled
        if (!TextUtils.isEmpty(email)
                && (name != null && !TextUtils.isEmpty(name))
                && (surname != null && !TextUtils.isEmpty(surname))) {
            passwordEditText.requestFocus();
            inputManager.showSoftInput(passwordEditText, InputMethodManager.SHOW_IMPLICIT);
        } else if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(surname) && TextUtils.isEmpty(email)) {
            emailEditText.requestFocus();
            inputManager.showSoftInput(emailEditText, InputMethodManager.SHOW_IMPLICIT);
        } else if (!TextUtils.isEmpty(name) && TextUtils.isEmpty(surname)) {
            surnameEditText.requestFocus();
            inputManager.showSoftInput(surnameEditText, InputMethodManager.SHOW_IMPLICIT);
        } else {
            // Fallback for every other combination, for example only an email or only a surname
            // prefilled; focus goes to the name field.
            nameEditText.requestFocus();
            inputManager.showSoftInput(nameEditText, InputMethodManager.SHOW_IMPLICIT);
        }

        // Watchers are attached after the prefill setText calls, so prefilling runs no validation
        // and the button keeps its current enabled state until the first edit.
        setRegisterButtonBehaviour();
    }

    private View.OnClickListener registerUserListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            registerUser();
        }
    };

    /**
     * After any edit to any of the five fields, the shared watcher recomputes the button state
     * from the whole form, not just the edited field.
     */
    private void setRegisterButtonBehaviour() {
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                registerView.setEnabled(validateFields());
            }
        };
        nameEditText.addTextChangedListener(textWatcher);
        surnameEditText.addTextChangedListener(textWatcher);
        emailEditText.addTextChangedListener(textWatcher);
        passwordEditText.addTextChangedListener(textWatcher);
        confirmPasswordEditText.addTextChangedListener(textWatcher);
    }

    private boolean validateFields() {
        return !isAnyFieldEmpty() && isValidEmail() && isPasswordsRight();
    }

    /**
     * True when any of the five fields has empty text.
     */
    private boolean isAnyFieldEmpty() {

        return nameEditText.getText() == null || TextUtils.isEmpty(nameEditText.getText().toString())
                || nameEditText.getText() == null || TextUtils.isEmpty(surnameEditText.getText().toString())
                || emailEditText.getText() == null || TextUtils.isEmpty(emailEditText.getText().toString())
                || passwordEditText.getText() == null || TextUtils.isEmpty(passwordEditText.getText().toString())
                || confirmPasswordEditText.getText() == null || TextUtils.isEmpty(confirmPasswordEditText.getText().toString());
    }

    private boolean isValidEmail() {
        String email = emailEditText.getText().toString();
        Pattern p = Patterns.EMAIL_ADDRESS;
        // matches requires the whole text to fit Patterns.EMAIL_ADDRESS, so an address with
        // surrounding spaces is rejected.
        return p.matcher(email).matches();
    }

    private boolean isPasswordsRight() {
        String password = passwordEditText.getText().toString();
        String passwordConfirm = confirmPasswordEditText.getText().toString();
        // Exact, case-sensitive comparison; this method applies no length or strength rule.
        return password.equals(passwordConfirm);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        MitoAnimationHelper.slideOut(this);
    }

    private void registerUser() {
        // Disabled while the request runs so repeated taps don't send duplicate registrations;
        // onLoadFinished turns it back on.
        registerView.setEnabled(false);

        tempID = getIntent().getStringExtra(TEMP_ID);
        String network = getIntent().getStringExtra(NETWORK);
        DeviceManager instance = DeviceManager.getInstance(this);
        String deviceInformation = instance.toString();
        String deviceID = instance.getDeviceUUID();

        Bundle bundle;
        // Both the TEMP_ID and NETWORK extras must be non-empty for the social request, which also
        // carries the configuration locale; otherwise the plain request is built without temp ID,
        // network or locale.
        if (!TextUtils.isEmpty(tempID) && !TextUtils.isEmpty(network)) {
            Configuration config = getResources().getConfiguration();
            Locale locale = config.locale;
            bundle = RequestsHelper.getSocialRegisterRequest(
                    network,
                    tempID,
                    nameEditText.getText().toString(),
                    surnameEditText.getText().toString(),
                    emailEditText.getText().toString(),
                    passwordEditText.getText().toString(),
                    deviceID,
                    deviceInformation,
                    locale.toString());
        } else {
            bundle = RequestsHelper.getRegisterRequest(nameEditText.getText().toString(),
                    surnameEditText.getText().toString(),
                    emailEditText.getText().toString(),
                    passwordEditText.getText().toString(),
                    deviceID, deviceInformation);
        }

        // restartLoader discards any earlier loader with this ID and starts a new one with this
        // bundle, so each tap sends a fresh request instead of redelivering an earlier result.
        getSupportLoaderManager().restartLoader(ObvaraUserRegistrationActivity.Loaders.LOADER_REGISTER_USER.ordinal(), bundle, this);
    }

    @Override
    public Loader<HttpResponse> onCreateLoader(int id, Bundle args) {
        // A loader is created only when the bundle carries the request URI key; any other bundle
        // gets null.
        if (args != null && args.containsKey("com.obvara.android.arg.uri")) {
            return new HttpLoader(this, args);
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<HttpResponse> loader, HttpResponse data) {
        String message;
        // Only a 201 response is examined; any other code shows no message and just re-enables the
        // button below.
        if (data.getCode() == 201) {
            try {
                JSONObject jsonObject = new JSONObject(data.getData());
                // A 201 body without a non-empty token and a device_id shows its error_msg, or the
                // generic error text when it has none.
                boolean isSuccess = jsonObject.has(ACCESS_TOKEN)
                        && !TextUtils.isEmpty(jsonObject.getString(ACCESS_TOKEN))
                        && jsonObject.has(DEVICE_ID);
                if (isSuccess) {
                    AuthenticationManager authenticationManager = AuthenticationManagerFactory.getAuthenticationManager(getApplicationContext());
                    // Stored session data is cleared before the new user ID, device ID and token
                    // are saved.
                    authenticationManager.removeAllInformation();
                    // A missing user_id or a non-numeric device_id throws here, after
                    // removeAllInformation has already run, and ends in the generic error toast.
                    String userID = jsonObject.getString(USER_ID);
                    long deviceID = jsonObject.getLong(DEVICE_ID);
                    String accessToken = jsonObject.getString(ACCESS_TOKEN);
                    BasicAuthenticationManager.User userManager = authenticationManager.getUser();

                    authenticationManager.saveUserID(userID);
                    authenticationManager.saveDeviceId(deviceID);
                    authenticationManager.saveAccessToken(accessToken);
                    userManager.saveUserEMail(emailEditText.getText().toString());
                    userManager.saveUserFirstName(nameEditText.getText().toString());
                    userManager.saveUserFamilyName(surnameEditText.getText().toString());
                    isAVerifiedSourceOfEmail = isAVerifiedSourceOfEmail
                            && emailEditText.getText().toString().equals(getIntent().getStringExtra(EMAIL));
                    userManager.saveUserVerified(isAVerifiedSourceOfEmail);

                    if (!isAVerifiedSourceOfEmail) {
                        // This activity is not finished here, so it stays on the back stack under
                        // the verification screen.
                        startVerifyEmailActivity();
                    } else {
                        startMainActivity();
                        // finishAffinity closes this activity and the ones below it in the task
                        // that share its affinity.
                        ActivityCompat.finishAffinity(this);
                    }
                } else {
                    message = jsonObject.has(ERROR_MSG) ? jsonObject.getString(ERROR_MSG) : getString(R.string.generic_request_error);
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                // Malformed JSON or a missing field ends here: the user sees the generic error,
                // and the exception is logged and sent to Crashlytics.
                message = getString(R.string.generic_request_error);
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                Log.e("OBVARA ANDROID ", "Caught Exception", e);
                Crashlytics.getInstance().core.logException(e);
            }
        }
        // Runs after every outcome, including success, and enables the button without re-running
        // field validation.
        registerView.setEnabled(true);
    }

    private void startVerifyEmailActivity() {
        Intent verifyEmailIntent = new Intent();
        verifyEmailIntent.setClass(this, VerifyEmailActivity.class);
        startActivity(verifyEmailIntent);
        MitoAnimationHelper.slideIn(this);
    }

    private void startMainActivity() {
        Intent mainIntent = new Intent();
        mainIntent.setClass(this, ObvaraMainActivity.class);
        // makeRestartActivityTask adds FLAG_ACTIVITY_NEW_TASK and FLAG_ACTIVITY_CLEAR_TASK, so the
        // main activity starts as the root of a fresh task.
        Intent mainIntentWithClearTask = Intent.makeRestartActivityTask(mainIntent.getComponent());// this intent was made to avoid opening more than one main activity
        mainIntentWithClearTask.putExtra("shouldLoadUserInformation", true);
        mainIntentWithClearTask.putExtra("should_show_add_network", true);
        startActivity(mainIntentWithClearTask);
        MitoAnimationHelper.slideIn(this);
    }

    @Override
    public void onLoaderReset(Loader<HttpResponse> loader) {

    }

    @Override
    public String getScreenName() {
        return "registration";
    }
}
