/*
 * Lets the signed-in user change their password. The save button first checks that the new and
 * repeated entries match, else shows a mismatch dialog. A match builds a request from the stored
 * user id and access token plus both passwords and runs it through an HttpLoader. onLoadFinished
 * parses the JSON reply: on success it stores the returned access token and closes the screen,
 * otherwise it shows an error dialog and stays open.
 */
package com.obvara.android.obvara.ui.settings.user.account;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.obvara.android.obvara.MitoActionBarActivity;
import com.obvara.android.obvara.R;
import com.obvara.android.obvara.api.RequestsHelper;
import com.obvara.android.obvara.authentication.AuthenticationManager;
import com.obvara.android.obvara.authentication.AuthenticationManagerFactory;
import com.obvara.android.obvara.http.HttpLoader;
import com.obvara.android.obvara.http.HttpResponse;
import com.obvara.android.obvara.ui.MitoAnimationHelper;
import com.obvara.android.obvara.util.DialogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeYourPasswordActivity extends MitoActionBarActivity implements LoaderManager.LoaderCallbacks<HttpResponse> {
    /**
     * Loader id; restarting under the same id replaces any earlier request on this screen.
     */
    private static final int CHANGE_YOUR_PASSWORD_REQUEST_ID = 21;

    /**
     * Keys read from the server's JSON reply.
     */
    public static final String SUCCESS = "success";
    public static final String ACCESS_TOKEN = "access_token";
    public static final String MESSAGE = "message";

    private TextView oldPassword;
    private TextView newPassword;
    private TextView repeatPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.change_your_password);

        findViewById(R.id.save_new_password).setOnClickListener(changePasswordListener);

        oldPassword = (TextView) findViewById(R.id.passwordEditText);
        newPassword = (TextView) findViewById(R.id.newPasswordEditText);
        repeatPassword = (TextView) findViewById(R.id.repeatPasswordEditText);
    }

    /**
     * Only equality is checked, so two empty fields pass.
     */
    private boolean validInput() {
        if(repeatPassword.getText().toString().equals(newPassword.getText().toString()))
            return true;
        else
            return false;
    }

    private void makeChangeYourPasswordRequest() {
        AuthenticationManager authManager = AuthenticationManagerFactory.getAuthenticationManager(getApplicationContext());
        String userId = authManager.getUserID();
        String access_token = authManager.getAccessToken();
        Bundle request = RequestsHelper.getChangeYourPasswordRequest(access_token, userId, oldPassword.getText().toString(), newPassword.getText().toString());
        // restartLoader rather than initLoader makes every tap send a fresh request with the
        // current field values instead of returning an earlier result.
        getSupportLoaderManager().restartLoader(CHANGE_YOUR_PASSWORD_REQUEST_ID, request, this);
    }
    private View.OnClickListener changePasswordListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(validInput()){
                makeChangeYourPasswordRequest();
            }
            else{
                DialogUtils.showDialogOk(getInstance(), getString(R.string.obvara), getString(R.string.password_mismatch));
            }
        }
    };

    @Override
    public Loader<HttpResponse> onCreateLoader(int id, Bundle args) {
        // Shown when a loader is created and hidden in onLoadFinished.
        activityIndicator.show();
        Loader<HttpResponse> loader = null;
        // Without the URI argument no loader is created and null is returned.
        if(args != null && args.containsKey("com.obvara.android.arg.uri")) {
            loader = new HttpLoader(this, args);
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<HttpResponse> loader, HttpResponse data) {
        // The indicator is hidden for every response code, but only a 200 reply leads to any
        // dialog or token change.
        activityIndicator.hide();
        int responseCode = data.getCode();
        if(responseCode == 200) {
            try {
                JSONObject response = new JSONObject(data.getData());
                // A missing or non-boolean "success" counts as failure.
                boolean success = response.optBoolean(SUCCESS, false);

                if(!success) {
                        DialogUtils.showDialogOk(this, getString(R.string.obvara), getString(R.string.change_password_error));
                } else {
                    // Throws if "access_token" is absent; the catch below then shows the error,
                    // leaving the screen open and the stored token unchanged.
                    String access_token = response.getString(ACCESS_TOKEN);
                    AuthenticationManager authManager = AuthenticationManagerFactory.getAuthenticationManager(getApplicationContext());
                    authManager.saveAccessToken(access_token);
                    finish();
                    MitoAnimationHelper.slideOut(this);
                }
            } catch (JSONException e) {
                // A reply that is not valid JSON is logged, reported to Crashlytics and shown as
                // the same error as a failed change.
                Log.e("OBVARA ANDROID ", "Caught Exception", e);
                Crashlytics.getInstance().core.logException(e);
                DialogUtils.showDialogOk(this, getString(R.string.obvara), getString(R.string.change_password_error));
            }
        }
    }

    /**
     * Nothing from the loader's data is kept, so there is nothing to release.
     */
    @Override
    public void onLoaderReset(Loader<HttpResponse> loader) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        MitoAnimationHelper.slideOut(this);
    }

    @Override
    public String getScreenName() {
        return "change_password";
    }
}
