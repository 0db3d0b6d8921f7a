/*
 * Email and password login for the social network named in the intent extra "network". The login
 * button is enabled only while the email matches the platform email pattern and the password is
 * not empty. A click builds a request bundle with WSHelper and restarts loader 1, and
 * onCreateLoader turns that bundle into a POST HttpLoader. onLoadFinished parses the JSON reply.
 * An error object shows its message and may offer a browser link. A login flag with a matching
 * network updates the plugin and finishes with RESULT_OK, carrying the network kind and the user
 * id. Any other reply, a non-200 status or bad JSON shows a generic error.
 */
package com.obvara.android.mito.ui.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.obvara.android.mito.MitoActionBarActivity;
import com.obvara.android.mito.MitoEngine;
import com.obvara.android.mito.authentication.AuthenticationManagerFactory;
import com.obvara.android.mito.http.ObvaraResponse;
import com.obvara.android.mito.http.HttpLoader;
import com.obvara.android.mito.plugins.MitoPlugin;
import com.obvara.android.mito.ui.MitoActivityIndicator;
import com.obvara.android.mito.ui.MitoAnimationHelper;
import com.obvara.android.mito.webservice.WSHelper;
import com.obvara.android.mito.widgets.autocomplete.AccountsAutoCompleteAdapter;
import com.obvara.mito.R;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends MitoActionBarActivity implements LoaderManager.LoaderCallbacks<ObvaraResponse> {

    /**
     * ID and KIND are the extra keys placed in the result intent after a successful login.
     */
    public static final String ID = "id";
    public static final String KIND = "KIND";
    private final String ERROR = "error";
    private final String ACTION = "action";
    private final String CALL_TO_ACTION = "call_to_action";
    private final String CALL_TO_URL = "call_to_url";
    private final String CALL_TO_MESSAGE = "call_to_message";
    private final String BROWSE = "browse";
    private final String MESSAGE = "message";
    private final String LOGIN = "login";
    private final String DRAWABLE = "drawable";
    private final String CUSTOM_LOGO = "_custom_logo";
    /**
     * A fixed id, so restartLoader replaces any running login request with the new one.
     */
    private static final int LOGIN_LOADER_ID = 1;
    private String mNetwork;
    private String mFrom;
    @Override
    public String getScreenName() {
        return LOGIN;
    }
    private EditText emailEdit;
    private MitoActivityIndicator mitoActivityIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_generic);

        //emailEdit
        AccountsAutoCompleteAdapter adapter = new AccountsAutoCompleteAdapter(this);
        // The view is cast to AutoCompleteTextView below, so the layout must declare emailEdit as
        // one; the adapter supplies its suggestions.
        emailEdit = (EditText) findViewById(R.id.emailEdit);
        ((AutoCompleteTextView) emailEdit).setAdapter(adapter);

        mNetwork = null;
        // mNetwork is null when the extra is missing. It then builds the resource name
        // "null_custom_logo" and is passed as null to WSHelper and getPluginByKind.
        mNetwork = getIntent().getStringExtra("network");
        mFrom = getIntent().getStringExtra("from");
        mitoActivityIndicator = new MitoActivityIndicator(this);
        mitoActivityIndicator.setCancelable(true);
        setLoginAction();

        // For example, the network "twitter" looks up the drawable "twitter_custom_logo" in this
        // package; getIdentifier returns 0 when no drawable with that name exists.
        int drawableResourceId = this.getResources().getIdentifier(mNetwork + CUSTOM_LOGO, DRAWABLE, this.getPackageName());
        ImageView headerImage = (ImageView) findViewById(R.id.headerImage);
        headerImage.setImageResource(drawableResourceId);
    }

    /**
     * A single watcher on both fields keeps the button state in step with whichever field changes.
     * Until the first edit, the button keeps the enabled state set in the layout.
     */
    private void setLoginAction() {
        final View loginButton = this.findViewById(R.id.login);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                makeLogin();
            }
        });

        TextWatcher fieldsWatcher = new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // Both fields are checked again on every edit, so the button follows the current
                // contents of both.
                loginButton.setEnabled(validateFields());
            }
        };
        emailEdit.addTextChangedListener(fieldsWatcher);
        ((TextView) findViewById(R.id.passwordEdit)).addTextChangedListener(fieldsWatcher);
    }

    private boolean validateFields() {
        boolean returnValue = true;

        String email = emailEdit.getText().toString();
        String password = ((TextView) findViewById(R.id.passwordEdit)).getText().toString();

        boolean validEmail = !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches() ? true : false;
        // Any non-empty password is accepted, including one made only of spaces.
        boolean validPassword = !TextUtils.isEmpty(password) ? true : false;

        if (validEmail && validPassword) {
            returnValue = true;
        } else {
            returnValue = false;
        }

        return returnValue;
    }

    private void makeLogin() {
        // The current access token from the authentication manager is sent together with the typed
        // credentials.
        String access_token = AuthenticationManagerFactory.getAuthenticationManager(this).getAccessToken();
        String email = emailEdit.getText().toString();
        String password = ((TextView) findViewById(R.id.passwordEdit)).getText().toString();
        Bundle args = WSHelper.getSocialLoginRequest(mNetwork, email, password, access_token);
        // Replaces any login loader still running with id 1 and passes the new arguments to
        // onCreateLoader.
        getSupportLoaderManager().restartLoader(LOGIN_LOADER_ID, args, this);
    }

    @Override
    public Loader<ObvaraResponse> onCreateLoader(int i, Bundle bundle) {
        HttpLoader returnValue = null;
        // A loader is created, and the indicator shown, only when WSHelper put a URI in the
        // bundle; otherwise null is returned and no request runs.
        if (bundle != null && bundle.containsKey("com.obvara.android.arg.uri")) {
            mitoActivityIndicator.show();
            Uri uri = bundle.getParcelable("com.obvara.android.arg.uri");
            Bundle params = bundle.getParcelable("com.obvara.android.arg.params");
            returnValue = new HttpLoader(this, HttpLoader.HTTPVerb.POST, uri, params);
        }

        return returnValue;
    }

    @Override
    public void onLoadFinished(Loader<ObvaraResponse> objectLoader, ObvaraResponse obvaraResponse) {
        // The indicator is hidden first, so every outcome below leaves it hidden; only a 200 reply
        // is parsed.
        mitoActivityIndicator.hide();
        int statusCode = obvaraResponse.getCode();
        if (statusCode == 200) {

            try {
                JSONObject data = new JSONObject(obvaraResponse.getData());

                boolean hasError = data.has(ERROR);
                if (hasError) {
                    // The result is set to cancelled, but the screen stays open so the user can
                    // edit the fields and try again.
                    setResult(RESULT_CANCELED);
                    JSONObject errorObject = data.getJSONObject(ERROR);
                    String error = errorObject.getString(MESSAGE);
                    // The action object is optional. When it is present, all three fields are
                    // required, because getString throws JSONException on a missing key; the catch
                    // then shows the generic error instead of the server message.
                    JSONObject action = data.has(ACTION) ? data.getJSONObject(ACTION) : null;
                    if (action != null) {
                        String action_callToAction = action.getString(CALL_TO_ACTION);
                        String action_callToUrl = action.getString(CALL_TO_URL);
                        String action_callToMessage = action.getString(CALL_TO_MESSAGE);
                        // Only the "browse" action is handled; other action values are ignored and
                        // the error message is still shown.
                        if (action_callToAction.equals(BROWSE)) {
                            doCallToBrowserAction(action_callToUrl, action_callToMessage);
                        }
                    }
                    if (error != null)
                        Toast.makeText(this, error, Toast.LENGTH_LONG).show();
                }
                else {
                    // Both keys are required. The reply must also name the network this screen was
                    // opened for, so a "facebook" reply on a "twitter" screen shows the generic
                    // error.
                    boolean isLogin = data.getBoolean(LOGIN);
                    String myNetwork = data.getString("network");
                    if (isLogin && myNetwork.equals(mNetwork)) {
                        MitoPlugin plugin = MitoEngine.getInstance(this).getPluginByKind(mNetwork);
                        // The plugin receives the whole reply before the result is built, and the
                        // reply must contain a "user" object.
                        plugin.updateUserLoginInformationOnNetwork(data);
                        JSONObject user = data.getJSONObject("user");
                        // optString returns an empty string when "id" is absent, so the ID extra
                        // is then empty.
                        String id = user.optString(ID);
                        Intent i = new Intent();
                        i.putExtra(KIND, mNetwork);
                        if (id != null)
                            i.putExtra(ID, id);

                        setResult(RESULT_OK, i);
                        finish();
                    }
                    else {
                        showGenericError();
                    }
                }
            }
            catch (JSONException e) {
                // Parsing failures are logged, reported to Crashlytics and shown to the user as
                // the generic error.
                Log.e("OBVARA ANDROID ", "Caught Exception", e);
                Crashlytics.logException(e);
                showGenericError();
            }
        }
        else {
            // Any status other than 200, including other 2xx codes, is treated as a failure.
            showGenericError();
        }
    }

    private void showGenericError() {
        String error = getResources().getString(R.string.generic_request_error);
        Toast.makeText(this, error, Toast.LENGTH_LONG).show();
    }

    /**
     * Shows a cancelable dialog with the server's message. "Go" opens the server's URL with an
     * ACTION_VIEW intent, and "Cancel" closes the dialog.
     */
    private void doCallToBrowserAction(final String action_callToUrl,  final String action_callToMessage) {

        ContextThemeWrapper styledContext = null;
        // API level 11 and above uses the Holo light dialog theme; older devices fall back to the
        // plain light theme without a title bar.
        if (Build.VERSION.SDK_INT >= 11)
            styledContext = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        else
            styledContext = new ContextThemeWrapper(this, android.R.style.Theme_Light_NoTitleBar);

        new AlertDialog.Builder(styledContext)
                .setCancelable(true)
                .setTitle(R.string.help)
                .setMessage(action_callToMessage)
                        // Yes button listener
                .setPositiveButton(R.string.go, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent browse = new Intent(Intent.ACTION_VIEW);
                        browse.setData(Uri.parse(action_callToUrl));
                        startActivity(browse);
                    }
                })
                        // No button listener
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).show();
    }

    @Override
    public void onLoaderReset(Loader<ObvaraResponse> objectLoader) {
    }

    public void onBackPressed() {
        super.onBackPressed();
        // The slide-out transition is used only when the intent extra "from" is "settings_from",
        // and it is applied after super.onBackPressed so that it affects the finish.
        if ("settings_from".equals(mFrom)) {
            MitoAnimationHelper.slideOut(this);
        }
    }
}
