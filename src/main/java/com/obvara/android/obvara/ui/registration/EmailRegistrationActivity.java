/*
 * Registration screen that collects name, surname, email and a confirmed password, prefilling them
 * from intent extras, and submits them through a loader-backed HTTP request. onCreate fills and
 * focuses the fields, then attaches one TextWatcher that enables the register button only while
 * validateFields passes. A tap calls registerUser, which builds the request bundle and restarts
 * the loader; onCreateLoader turns that bundle into a POST HttpLoader. onLoadFinished parses the
 * JSON reply, saves the credentials and goes either to email verification or to the main screen,
 * depending on the verified flag set in onCreate.
 */
package com.obvara.android.obvara.ui.registration;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.IntentCompat;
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
import com.obvara.android.obvara.R;
import com.obvara.android.obvara.util.ObvaraUtils;
import com.obvara.android.mito.MitoFragmentActivity;
import com.obvara.android.mito.authentication.AuthenticationManager;
import com.obvara.android.mito.authentication.AuthenticationManagerFactory;
import com.obvara.android.mito.device.DeviceManager;
import com.obvara.android.mito.helpers.AppHelper;
import com.obvara.android.mito.http.ObvaraResponse;
import com.obvara.android.mito.http.HttpLoader;
import com.obvara.android.mito.ui.MitoActivityIndicator;
import com.obvara.android.mito.ui.MitoAnimationHelper;
import com.obvara.android.mito.webservice.WSHelper;
import com.obvara.android.mito.widgets.autocomplete.AccountsAutoCompleteAdapter;

import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailRegistrationActivity extends MitoFragmentActivity
        implements LoaderManager.LoaderCallbacks<ObvaraResponse> {

    /**
     * EMAIL, FIRST_NAME and LAST_NAME are intent extra keys read in onCreate; ACCESS_TOKEN,
     * ERROR_MSG and DEVICE_ID are JSON keys read from the registration reply.
     */
    public static final String EMAIL = "email";
    public static final String FIRST_NAME = "first_name";
    public static final String LAST_NAME = "last_name";
    public static final String ACCESS_TOKEN = "access_token";
    public static final String ERROR_MSG = "error_msg";
    public static final String DEVICE_ID = "device_id";

    private EditText nameEditText;
    private EditText surnameEditText;
    private EditText emailEditText;
    private EditText passwordEditText;
    private EditText confirmPasswordEditText;
    /**
     * True only when the email came prefilled from the intent; it locks the email field, is saved
     * as the user's verified state, and decides whether success leads to verification or to the
     * main screen.
     */
    private boolean isAVerifiedSourceOfEmail;
    private View registerView;
    private MitoActivityIndicator activityIndicator;

    /**
     * JSON key of the user id in the reply; it is read on success but is not part of the validity
     * check.
     */
    private static final String USER_ID = "uid";

    /**
     * The ordinal of its single constant, 0, is the loader id used by registerUser.
     */
    public enum Loaders {
        LOADER_REGISTER_USER,
    }

    @Override
    public String getScreenName() {
        return "registration";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.user_registration_activity);

        String emailFromNetwork = getIntent().getStringExtra(EMAIL);
        String firstNameFromNetwork = getIntent().getStringExtra(FIRST_NAME);
        String lastNameFromNetwork = getIntent().getStringExtra(LAST_NAME);

        activityIndicator = new MitoActivityIndicator(this);

        nameEditText = (EditText) findViewById(R.id.name_user_registration);
        surnameEditText = (EditText) findViewById(R.id.surname_user_registration);
        emailEditText = (EditText) findViewById(R.id.email_user_registration);
        AccountsAutoCompleteAdapter adapter = new AccountsAutoCompleteAdapter(this);
        ((AutoCompleteTextView) emailEditText).setAdapter(adapter);
        passwordEditText = (EditText) findViewById(R.id.password_user_registration);
        confirmPasswordEditText = (EditText) findViewById(R.id.confirm_password_user_registration);
        registerView = findViewById(R.id.user_registration_button);
        registerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                registerUser();
            }
        });

        //If this e-mail is from social network, load information and focus on password
        isAVerifiedSourceOfEmail = false;
        // An email from the intent is shown but disabled, so the user cannot change the address
        // that is then treated as verified.
        if (emailFromNetwork != null && !TextUtils.isEmpty(emailFromNetwork)) {
            emailEditText.setText(emailFromNetwork);
            emailEditText.setEnabled(false);
            isAVerifiedSourceOfEmail = true;
        }

        if (firstNameFromNetwork != null && !TextUtils.isEmpty(firstNameFromNetwork)) {
            nameEditText.setText(firstNameFromNetwork);
        }

        if (lastNameFromNetwork != null && !TextUtils.isEmpty(lastNameFromNetwork)) {
            surnameEditText.setText(lastNameFromNetwork);
        }

        //When we know what info is filled, put the focus on the first empty info EditText and open the keyboard
        InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        // Focuses the first field still to fill. With all three extras present, the password field
        // gets focus; with both names but no email, the email field; with a first name but no last
        // name, the surname field; anything else, such as only an email or no extras at all, the
        // first name field. SHOW_IMPLICIT only asks for the keyboard, and the system may decline
        // to show it.
        if (emailFromNetwork != null && !TextUtils.isEmpty(emailFromNetwork) &&
                firstNameFromNetwork != null && !TextUtils.isEmpty(firstNameFromNetwork) &&
                lastNameFromNetwork != null && !TextUtils.isEmpty(lastNameFromNetwork)) {

            //All data filled, show keyboard on password.
            passwordEditText.requestFocus();
            inputMethodManager.showSoftInput(passwordEditText, InputMethodManager.SHOW_IMPLICIT);
        } else if (firstNameFromNetwork != null && !TextUtils.isEmpty(firstNameFromNetwork)
                && lastNameFromNetwork != null && !TextUtils.isEmpty(lastNameFromNetwork)
                && (emailFromNetwork == null || TextUtils.isEmpty(emailFromNetwork))) {

            //Email is empty
            emailEditText.requestFocus();
            inputMethodManager.showSoftInput(emailEditText, InputMethodManager.SHOW_IMPLICIT);
        } else if (firstNameFromNetwork != null && !TextUtils.isEmpty(firstNameFromNetwork)
                && (lastNameFromNetwork == null || TextUtils.isEmpty(lastNameFromNetwork))) {
            //Last name is empty.
            surnameEditText.requestFocus();
            inputMethodManager.showSoftInput(surnameEditText, InputMethodManager.SHOW_IMPLICIT);
        } else {
            //Open keyboard on first name edit text.
            nameEditText.requestFocus();
            inputMethodManager.showSoftInput(nameEditText, InputMethodManager.SHOW_IMPLICIT);
        }

        // The watchers are attached after the prefill, so the setText calls above do not trigger
        // validation; the button's enabled state first changes on the user's next edit.
        setRegisterButtonBehaviour();
    }

    private void setRegisterButtonBehaviour() {
        // One watcher is shared by all five fields and re-runs the full check after any edit, so a
        // change in one field can enable or disable the button.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1,
                                          int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                //Validate if all fields has information and asign to the button the status.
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
        // The checks short-circuit in order, so the email and password comparisons run only once
        // every field has text.
        return !isAnyFieldEmpty() && isValidEmail() && isPasswordsRight();
    }

    private boolean isAnyFieldEmpty() {
        return nameEditText.getText() == null || TextUtils.isEmpty(nameEditText.getText().toString()) ||
                nameEditText.getText() == null || TextUtils.isEmpty(surnameEditText.getText().toString()) ||
                emailEditText.getText() == null || TextUtils.isEmpty(emailEditText.getText().toString()) ||
                passwordEditText.getText() == null || TextUtils.isEmpty(passwordEditText.getText().toString()) ||
                confirmPasswordEditText.getText() == null || TextUtils.isEmpty(confirmPasswordEditText.getText().toString());
    }

    private boolean isValidEmail() {
        // Pattern.matches requires the whole text to match the platform email pattern, so an
        // address with trailing spaces or extra text fails.
        return Pattern.matches(Patterns.EMAIL_ADDRESS.pattern(), emailEditText.getText().toString());
    }

    private boolean isPasswordsRight() {
        // Exact, case-sensitive comparison; two empty passwords compare equal, which is why the
        // emptiness check runs first.
        return passwordEditText.getText().toString().equals(confirmPasswordEditText.getText().toString());
    }

    @Override
    public void onBackPressed() {
        // Default back handling runs first, then the slide-out transition.
        super.onBackPressed();

        MitoAnimationHelper.slideOut(this);
    }

    private void registerUser() {
        // Disabled before the request starts, so taps are ignored until onLoadFinished or a later
        // text edit enables it again.
        registerView.setEnabled(false);
        activityIndicator.show();

        //Getting client device locale.
        Locale currentLocale = getResources().getConfiguration().locale;

        //Getting client device info.
        String deviceInfo = DeviceManager.getInstance(this).toString();

        // WSHelper packs the form values into a bundle; onCreateLoader expects that bundle to hold
        // the target URI and the parameters under the com.obvara.android.arg keys.
        Bundle args = WSHelper.getRegisterRequest(nameEditText.getText().toString(), surnameEditText.getText().toString(),
                emailEditText.getText().toString(), passwordEditText.getText().toString(), ObvaraUtils.getAppVersion(this),
                deviceInfo, currentLocale.toString());

        // restartLoader discards any earlier loader with this id and starts a new one, so each tap
        // sends a fresh request instead of redelivering an earlier result.
        getSupportLoaderManager().restartLoader(Loaders.LOADER_REGISTER_USER.ordinal(), args,
                this);
    }

    @Override
    public Loader<ObvaraResponse> onCreateLoader(int i, Bundle bundle) {

        HttpLoader loader = null;

        // Without the URI key no loader is built and null is returned.
        if (bundle != null && bundle.containsKey("com.obvara.android.arg.uri")) {
            Uri action = bundle.getParcelable("com.obvara.android.arg.uri");
            Bundle params = bundle.getParcelable("com.obvara.android.arg.params");

            // The request is always a POST carrying the bundled parameters.
            loader = new HttpLoader(this, HttpLoader.HTTPVerb.POST, action, params);
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<ObvaraResponse> loader, ObvaraResponse loaderResponse) {
        // The indicator is hidden before any branch, so it closes whatever the outcome.
        activityIndicator.hide();

        String errorMsg;
        // Only HTTP 200 is parsed; any other code shows the generic error without reading the
        // body.
        if (loaderResponse.getCode() == 200) {
            try {
                // Runs before parsing, so an unparseable body reaches the crash log before the
                // JSONException below is raised.
                logLoaderResponseIfNecessary(loaderResponse);

                JSONObject data = new JSONObject(loaderResponse.getData());

                boolean validResponse;

                // A reply counts as success only with a non-empty access_token and a device_id
                // key. For example, access_token abc, device_id 5 and uid 7 passes, while an empty
                // access_token falls to the error branch.
                validResponse = data.has(ACCESS_TOKEN) &&
                        !TextUtils.isEmpty(data.getString(ACCESS_TOKEN)) &&
                        data.has(DEVICE_ID);

                if (validResponse) {

                    //Saving information.
                    AuthenticationManager authManager = AuthenticationManagerFactory.getAuthenticationManager(getApplicationContext());
                    authManager.removeAllInformation();
                    // uid is read here although the check above does not require it; if it is
                    // missing, getString throws and the catch shows the generic error.
                    String userID = data.getString(USER_ID);
                    String access_token = data.getString(ACCESS_TOKEN);

                    authManager.saveUserID(userID);
                    authManager.saveAccessToken(access_token);
                    authManager.saveUserEMail(emailEditText.getText().toString());
                    authManager.saveUserFirstName(nameEditText.getText().toString());
                    authManager.saveUserFamilyName(surnameEditText.getText().toString());
                    // device_id is read as a long, so a value that cannot be read as a number
                    // throws JSONException and ends in the catch.
                    authManager.saveDeviceId(data.getLong(DEVICE_ID));
                    authManager.saveUserVerified(isAVerifiedSourceOfEmail);

                    // The engine is set up with the new token before either activity is started.
                    AppHelper.getInstance(getApplicationContext()).setUpMitoEngine(access_token);

                    //If is not verified, send user to e-mail verification.
                    if(!isAVerifiedSourceOfEmail) {
                        startVerifyEmailActivity();
                    } else {
                        startMainActivity();
                        // finishAffinity closes this activity and the ones below it in the task
                        // that share its affinity, so back does not return to registration.
                        ActivityCompat.finishAffinity(this);
                    }

                } else {

                    //Get error message.
                    if (data.has(ERROR_MSG)) {
                        errorMsg = data.getString(ERROR_MSG);
                    } else {
                        errorMsg = getString(R.string.generic_request_error);
                    }

                    Toast.makeText(getApplicationContext(), errorMsg,
                            Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                // A malformed body or a missing uid or device_id ends here with the generic toast,
                // a local log entry and a Crashlytics report.
                errorMsg = getString(R.string.generic_request_error);
                Toast.makeText(getApplicationContext(), errorMsg,
                        Toast.LENGTH_LONG).show();
                Log.e("OBVARA ANDROID ", "Caught Exception", e);
                Crashlytics.logException(e);

            }
        } else {
            errorMsg = getString(R.string.generic_request_error);
            Toast.makeText(getApplicationContext(), errorMsg,
                    Toast.LENGTH_LONG).show();
        }

        // Re-enabled on every path, including success after the next activity has been started.
        registerView.setEnabled(true);
    }

    /**
     * Sends the raw body to Crashlytics only when it fails to parse as JSON; a null response logs
     * a fixed marker instead.
     */
    private void logLoaderResponseIfNecessary(ObvaraResponse loaderResponse) {
        if (loaderResponse == null) {
            Crashlytics.log("START OF RESPONSE :: NULL :: END OFF ");
        } else {
            try {
                new JSONObject(loaderResponse.getData());
            } catch (Exception e) {
                Crashlytics.log("START OF RESPONSE :: " + loaderResponse.getData() + " :: END OFF ");
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<ObvaraResponse> httpResponseLoader) {

    }

    private void startVerifyEmailActivity() {
        Intent intent = new Intent();
        // This route does not finish the current activity, so back from verification returns to
        // this screen.
        intent.setClass(this, VerifyEmailActivity.class);
        startActivity(intent);

        MitoAnimationHelper.slideIn(this);
    }

    private void startMainActivity() {
        Intent intent = new Intent();
        intent.setClass(this, ObvaraMainActivity.class);
        ComponentName cn = intent.getComponent();
        // makeRestartActivityTask builds an intent that clears the current task and starts the
        // main activity as its new root; the extra is set to true for the main activity to read.
        Intent mainIntent = IntentCompat.makeRestartActivityTask(cn);
        mainIntent.putExtra("kShouldLoadUserInformation", true);
        startActivity(mainIntent);

        MitoAnimationHelper.slideIn(this);
    }
}
