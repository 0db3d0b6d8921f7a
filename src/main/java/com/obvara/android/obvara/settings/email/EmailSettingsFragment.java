/*
 * Lets the user change the sender name of a mail account or deactivate the account. Each action
 * builds a request bundle and runs it through an HttpLoader under its own loader ID. Both IDs end
 * in onLoadFinished, which on HTTP 200 hands the response data to the user-response manager and
 * closes the settings activity. Every edit to the name field calls onChange on the header, and the
 * header is told to track that field either when the view is created or later when it attaches.
 * The host activity must be an AccountSettingsActivity, because the remove listener is installed
 * on it and the finish call goes through it.
 */
package com.obvara.android.obvara.settings.email;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obvara.android.obvara.R;
import com.obvara.android.obvara.UserProfileManager;
import com.obvara.android.obvara.api.RequestsHelper;
import com.obvara.android.obvara.authentication.AuthenticationManager;
import com.obvara.android.obvara.authentication.AuthenticationManagerFactory;
import com.obvara.android.obvara.helpers.UserResponseManager;
import com.obvara.android.obvara.http.HttpLoader;
import com.obvara.android.obvara.http.HttpResponse;
import com.obvara.android.obvara.model.socialaccounts.MailAccount;
import com.obvara.android.obvara.settings.AccountSettingsActivity;
import com.obvara.android.obvara.settings.CustomSettingsFragment;
import com.obvara.android.obvara.settings.headers.HeaderDoneActionFragment;
import com.obvara.android.obvara.settings.headers.HeaderDoneFragment;
import com.obvara.android.obvara.settings.headers.HeaderFragment;

import java.net.HttpURLConnection;
import java.util.Locale;

public class EmailSettingsFragment extends CustomSettingsFragment implements LoaderManager.LoaderCallbacks<HttpResponse> {
    /**
     * The two IDs keep the rename and deactivate requests as separate loaders. Their results still
     * go through the same onLoadFinished handling.
     */
    private static final int CHANGE_SENDER_LOADER_ID    = 1;
    private static final int DEACTIVATE_ACCOUNT_LOADER_ID    = 2;
    private EditText mNameAccountEditText;
    private TextView mEmailAccountText;


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.email_settings_fragment, container, false);
        this.mNameAccountEditText = (EditText) view.findViewById(R.id.name_email_settings_edit_text);
        this.mEmailAccountText = (TextView) view.findViewById(R.id.email_settings_text);

        this.mNameAccountEditText.setText(getSocialAccount().getDisplay_name());
        // Puts the cursor at the end of the prefilled name so that typing appends to it.
        this.mNameAccountEditText.setSelection(this.mNameAccountEditText.getText().length());
        this.mEmailAccountText.setText(getSocialAccount().getEmail());
        this.mNameAccountEditText.addTextChangedListener(this.onSenderNameTextChange);

        // The hard cast means this fragment only works inside AccountSettingsActivity. That
        // activity's remove control fires the deactivation request below.
        final AccountSettingsActivity acc = (AccountSettingsActivity) getActivity();
        acc.setOnRemoveListener(this.onRemoveListener);

        // The header may not exist yet at this point. When it is null, onHeaderFragmentAttached
        // registers the name field later instead.
        final HeaderDoneFragment header = ((HeaderDoneFragment)getHeader());
        if (header != null){
            header.addProperty(R.id.name_email_settings_edit_text);
        }

        return view;
    }

    @Override
    public Loader<HttpResponse> onCreateLoader(final int id, final Bundle args) {

        // A loader is created only when the arguments carry the URI key that the request helpers
        // put in the bundle. Otherwise null is returned.
        if ((args != null) && args.containsKey("com.obvara.android.arg.uri")) {
            return new HttpLoader(getActivity(), args);
        }

        return null;
    }

    @Override
    public void onLoadFinished(final Loader<HttpResponse> loader, final HttpResponse response) {

        // Only a 200 response updates the stored user information and closes the screen. Any other
        // code leaves the screen open with no feedback.
        if (response.getCode() == HttpURLConnection.HTTP_OK) {
            final UserResponseManager mgr = UserResponseManager.getInstance(getActivity());
            mgr.handleObvaraUserInformationResponse(response.getData());
                ((AccountSettingsActivity) getActivity()).finishOKWithSlide();
        }

    }

    @Override
    public void onLoaderReset(final Loader<HttpResponse> loader) {

    }

    @Override
    protected HeaderFragment getCustomHeaderFragment() {
        return HeaderDoneActionFragment.newInstance();
    }

    /**
     * Each edit to the name notifies the header so it can refresh its done action. This assumes
     * the header is attached while the user types.
     */
    private TextWatcher onSenderNameTextChange = new TextWatcher() {
        @Override
        public void beforeTextChanged(final CharSequence s, final int i, final int i1, final int i2) {}

        @Override
        public void onTextChanged(final CharSequence s, final int i, final int i1, final int i2) {}

        @Override
        public void afterTextChanged(final Editable s) {
            final HeaderDoneFragment header = ((HeaderDoneFragment)getHeader());
            header.onChange();
        }
    };

    // Deactivates this mail account on the server.
    private android.view.View.OnClickListener onRemoveListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // The locale string goes with the request, for example "en_US".
            final Locale locale = getResources().getConfiguration().locale;
            final AuthenticationManager mgr = AuthenticationManagerFactory.getAuthenticationManager(getActivity());
            final String accessToken = mgr.getAccessToken();
            final String userId = mgr.getUserID();
            final UserProfileManager pm = UserProfileManager.getInstance(getActivity());

            final String organizationId = pm.getCurrentProfile().getOrganizationID();

            // The deactivation request identifies the account by the kind "email", the trimmed
            // address and name, the user id, and the current profile's organization id.
            final Bundle bundle = RequestsHelper.getDeactiveAccountRequest(accessToken, locale.toString(),
                    "email",
                    mEmailAccountText.getText().toString().trim(),
                    mNameAccountEditText.getText().toString().trim(),
                    userId,
                    organizationId);

            // restartLoader drops any running loader with this ID, so a repeated tap starts a new
            // request instead of delivering the old result.
            getLoaderManager().restartLoader(DEACTIVATE_ACCOUNT_LOADER_ID, bundle, EmailSettingsFragment.this);
        }
    };

    public void onClickActionDone() {


        // A name made only of spaces trims to length 0. In that case a toast is shown and no
        // request is sent.
        if (mNameAccountEditText.getText().toString().trim().length() == 0) {
            Toast.makeText(getActivity(), R.string.email_valid_name_to_enable, Toast.LENGTH_SHORT).show();
            return;
        }

        final Locale locale = getResources().getConfiguration().locale;
        final AuthenticationManager mgr = AuthenticationManagerFactory.getAuthenticationManager(getActivity());
        final String accessToken = mgr.getAccessToken();
        final String userId = mgr.getUserID();

        final UserProfileManager pm = UserProfileManager.getInstance(getActivity());
        final String organizationId = pm.getCurrentProfile().getOrganizationID();

        // The trimmed address is passed twice, in the two account-identifying positions, and the
        // new trimmed name is passed last.
        final Bundle bundle = RequestsHelper.getChangeAccountNameRequest(accessToken, locale.toString(),
                "email",
                mEmailAccountText.getText().toString().trim(),
                mEmailAccountText.getText().toString().trim(),
                userId,
                organizationId,
                mNameAccountEditText.getText().toString().trim());

            // Restarting under the rename ID replaces any rename still in flight.
            getLoaderManager().restartLoader(CHANGE_SENDER_LOADER_ID, bundle, this);
    }

    @Override
    public void onActionClicked(final View actionView) {
        // Only the header's done button triggers a save. Other action views are ignored.
        if (actionView.getId() == R.id.doneAction){
            this.onClickActionDone();
        }
    }

    @Override
    public Drawable getImageDrawable() {
        return getResources().getDrawable(R.drawable.logo_email);
    }

    @Override
    public String getHeaderTitle() {
        return getMitoPlugin().getNetworkName();
    }

    @Override
    public String getScreenName() {
        return "mail_settings";
    }

    @Override
    public MailAccount getSocialAccount() {
        return (MailAccount) mSocialAccount;
    }

    @Override
    public int getActionIcon() {
        return 0;
    }

    @Override
    public void onHeaderFragmentAttached() {
        super.onHeaderFragmentAttached();

        final HeaderDoneFragment header = ((HeaderDoneFragment)getHeader());
        header.setContainer(this);
        if ((mNameAccountEditText != null) && (!TextUtils.isEmpty(mNameAccountEditText.getText().toString()))){
            header.addProperty(R.id.name_email_settings_edit_text);
        }
    }

}
