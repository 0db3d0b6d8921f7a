/*
 * Signs the user into one network account with an email and password, and returns the result to
 * the caller. onCreate reads the network and group extras, wires up the login button, and picks a
 * header logo named "logo_" plus the network. A shared text watcher enables the button only while
 * the email matches the address pattern and the password is non-empty. makeLogin sends the request
 * through loader 1. A 200 reply either reports an error, optionally offering a browser link, or,
 * when the login matches the requested network, finishes with RESULT_OK and an intent describing
 * the account.
 */
package com.obvara.android.obvara.ui.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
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
import com.obvara.android.obvara.MitoActionBarActivity;
import com.obvara.android.obvara.R;
import com.obvara.android.obvara.UserProfileManager;
import com.obvara.android.obvara.api.RequestsHelper;
import com.obvara.android.obvara.api.services.GetUserInformationWS;
import com.obvara.android.obvara.authentication.AuthenticationManager;
import com.obvara.android.obvara.authentication.AuthenticationManagerFactory;
import com.obvara.android.obvara.creation.socialaccounts.SocialAccountFactory;
import com.obvara.android.obvara.http.HttpLoader;
import com.obvara.android.obvara.http.HttpResponse;
import com.obvara.android.obvara.model.socialaccounts.SocialAccount;
import com.obvara.android.obvara.model.socialaccounts.SocialAccountIdentifier;
import com.obvara.android.obvara.widgets.autocomplete.AccountsAutoCompleteAdapter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses a single loader, for the login request; its callbacks handle both the error and the success
 * reply.
 */
public class SocialLoginActivity extends MitoActionBarActivity implements LoaderManager.LoaderCallbacks<HttpResponse> {
    private static final int LOGIN_LOADER_ID = 1;
    private static final String ERROR = "error";
    private static final String ACTION = "action";
    private static final String CALL_TO_ACTION = "call_to_action";
    private static final String CALL_TO_URL = "call_to_url";
    private static final String CALL_TO_MESSAGE = "call_to_message";
    private static final String BROWSE = "browse";
    private static final String MESSAGE = "message";
    private static final String LOGIN = "login";

    /**
     * Public keys shared with callers: MailLoginActivity reads FROM_GROUP_EXTRA, and the result
     * intent carries KIND_EXTRA, ID and LOGIN_RESPONSE_EXTRA.
     */
    public static final String FROM_GROUP_EXTRA = "from_group_extra";
    public static final String KIND_EXTRA = "kind";
    public static final String ID = "id";
    public static final String LOGIN_RESPONSE_EXTRA = "login_user_response";

    private static final String DRAWABLE = "drawable";
    private static final String CUSTOM_LOGO = "logo_";
    private EditText emailEdit;
    private String mFromGroupID;
    private String mNetwork;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_generic);
        
        AccountsAutoCompleteAdapter adapter = new AccountsAutoCompleteAdapter(this);
        emailEdit = (EditText) findViewById(R.id.emailEdit);
        AutoCompleteTextView textView = (AutoCompleteTextView) emailEdit;
        textView.setAdapter(adapter);
        mNetwork = null;

        // The network extra names both the request target and the logo resource, and it must match
        // the "network" field of the reply for a login to succeed.
        mNetwork = getIntent().getStringExtra("network");
        mFromGroupID = getIntent().getStringExtra(FROM_GROUP_EXTRA);
        setLoginAction();

        // Looks up the drawable by name at runtime, so network "facebook" resolves "logo_facebook"
        // in this package.
        int logoResourceId = getResources().getIdentifier(CUSTOM_LOGO + mNetwork, DRAWABLE, getPackageName());
        ImageView headerImage = (ImageView) findViewById(R.id.headerImage);
        headerImage.setImageResource(logoResourceId);
    }

    private void setLoginAction() {
        // Declared final so the watcher below can toggle the button's enabled state.
        final View loginButton = findViewById(R.id.login);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                makeLogin();
            }});
        
        TextWatcher watcher = new TextWatcher(){
            @Override
            public void afterTextChanged(Editable s) {

                // Both fields share this watcher, so editing either one re-runs the full
                // validation.
                loginButton.setEnabled(validateFields());
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        };
        
        emailEdit.addTextChangedListener(watcher);
        TextView passwordEdit = (TextView) findViewById(R.id.passwordEdit);
        passwordEdit.addTextChangedListener(watcher);
    }

    private boolean validateFields() {
        String email = emailEdit.getText().toString();
        TextView passwordEdit = (TextView) findViewById(R.id.passwordEdit);
        String password = passwordEdit.getText().toString();
        boolean isValid = !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
        isValid = isValid && !TextUtils.isEmpty(password);
        return isValid;
    }
    
    private void makeLogin() {
        AuthenticationManager authManager = AuthenticationManagerFactory.getAuthenticationManager(this);
        String accessToken = authManager.getAccessToken();
        String userId = authManager.getUserID();
        String email = emailEdit.getText().toString();
        TextView passwordEdit = (TextView) findViewById(R.id.passwordEdit);
        String password = passwordEdit.getText().toString();
        // The organization comes from the current user profile, not from the group passed in the
        // extras.
        String organizationId = UserProfileManager.getInstance(this).getCurrentProfile().getOrganizationID();
        Bundle arguments = RequestsHelper.getSocialLoginRequest(userId, organizationId, mNetwork, email, password, accessToken);
        // restartLoader drops any earlier login loader, so each tap sends a new request with the
        // current field values.
        getSupportLoaderManager().restartLoader(LOGIN_LOADER_ID, arguments, this);
    }

    @Override
    public Loader<HttpResponse> onCreateLoader(int id, Bundle args) {
        if (args != null && args.containsKey("com.obvara.android.arg.uri")) {
          // Only bundles carrying the URI key produce a loader; no activity indicator is shown
          // here.
          return new HttpLoader(this, args);
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<HttpResponse> loader, HttpResponse response) {
        // Replies with any code other than 200 produce no feedback.
        int code = response.getCode();
        if (code == 200) {
            try {
                JSONObject jsonObject = new JSONObject(response.getData());
                boolean error = jsonObject.has(ERROR);

                if (error) {
                    // The cancelled result is recorded, but the activity stays open so the user
                    // can retry.
                    setResult(Activity.RESULT_CANCELED);

                    JSONObject steps = jsonObject.getJSONObject(ERROR);
                    // getString throws if "message" is missing, which skips the remaining handling
                    // and ends in the catch below.
                    String message = steps.getString(MESSAGE);

                    if (jsonObject.has(ACTION)) {
                        steps = jsonObject.getJSONObject(ACTION);
                    } else {
                        steps = null;
                    }

                    if (steps != null) {
                        String callToAction = steps.getString(CALL_TO_ACTION);
                        String callToUrl = steps.getString(CALL_TO_URL);
                        String callToMessage = steps.getString(CALL_TO_MESSAGE);

                        // Only the "browse" action is acted on; any other call_to_action value is
                        // read and then ignored.
                        if (callToAction.equals(BROWSE)) {
                            doCallToBrowserAction(callToUrl, callToMessage);
                        }
                    }
                    if (message != null) {
                        // The toast is queued after the dialog is shown, so both appear together.
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    }
                } else {
                    // getBoolean and getString throw when "login" or "network" is absent, which is
                    // treated like a parse error.
                    boolean isLogged = jsonObject.getBoolean(LOGIN);
                    String networkFromResponse = jsonObject.getString("network");
                    if (isLogged && networkFromResponse.equals(mNetwork)) {
                        // User information is re-requested from the server before the result is
                        // returned.
                        GetUserInformationWS.doRequest(getApplicationContext());
                        Intent intent = new Intent();

                        JSONObject userObject = jsonObject.getJSONObject("user");
                        // optString yields an empty string rather than null, so ID is always added
                        // to the intent.
                        String id = userObject.optString(ID);

                        intent.putExtra(KIND_EXTRA, mNetwork);

                        if (id != null) {
                            intent.putExtra(ID, id);
                        }

                        SocialAccountFactory factory = SocialAccountFactory.createFactory(this, mNetwork);
                        // When the factory can build an account, the caller receives its
                        // identifier; otherwise it receives the raw "user" JSON under
                        // LOGIN_RESPONSE_EXTRA.
                        SocialAccount account = factory.createAccountFromLoginResponse(jsonObject, mFromGroupID);

                        if(account != null) {
                            intent.putExtra("account_identifier", SocialAccountIdentifier.buildFromSocialAccount(account));
                        } else {
                            intent.putExtra(SocialLoginActivity.LOGIN_RESPONSE_EXTRA, userObject.toString());
                        }

                        finishWithSlide(Activity.RESULT_OK, intent);
                    } else {
                        // Reached when the server reports no login, or when it logged into a
                        // different network than the one requested.
                        showGenericError();
                    }

                }
            } catch (JSONException e) {
                // Parse failures are logged and reported, but the user sees no message.
                Log.e("OBVARA ANDROID ", "Caught Exception", e);
                Crashlytics.getInstance().core.logException(e);
            }
        }        
    }

    private void showGenericError() {
        Resources resources = getResources();
        Toast.makeText(this, resources.getString(R.string.generic_request_error), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onLoaderReset(Loader<HttpResponse> loader) {
        // Do nothing.
    }

    private void doCallToBrowserAction(final String callToUrl, String callToMessage) {
        // Wraps the context so the dialog uses the Holo light dialog theme without an action bar.
        Context context = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(true).setTitle(R.string.help).setMessage(callToMessage)
        .setPositiveButton(R.string.go, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The server-supplied URL is opened through ACTION_VIEW, letting the system choose
                // which app handles it.
                intent.setData(Uri.parse(callToUrl));
                startActivity(intent);
            }
        })
        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                dialog.cancel();
            }
        });
        builder.show();
    }
    
    @Override
    public String getScreenName() {
         return "login";
    }
    
}
