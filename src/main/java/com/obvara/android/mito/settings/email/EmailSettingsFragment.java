/*
 * Lets the user pick which linked account the email plugin uses and what display name to send with
 * it. On view creation and on pull-to-refresh it posts an account-list request through an
 * HttpLoader. The JSON response fills mEmailsAccountsList, which is sorted by network and given to
 * EmailSettingsAdapter. Taps in the list set mAccountSelected and the email label, and name edits
 * or new selections notify the header. The header's done action runs onClickActionDone, which
 * starts ChangeEmailAccountWS and closes the page. Every header call casts to HeaderDoneFragment,
 * so the header must be one.
 */
package com.obvara.android.mito.settings.email;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.obvara.android.mito.authentication.AuthenticationManager;
import com.obvara.android.mito.authentication.AuthenticationManagerFactory;
import com.obvara.android.mito.http.ObvaraResponse;
import com.obvara.android.mito.http.HttpLoader;
import com.obvara.android.mito.http.webservice.ChangeEmailAccountWS;
import com.obvara.android.mito.settings.CustomSettingsFragment;
import com.obvara.android.mito.settings.headers.HeaderDoneActionFragment;
import com.obvara.android.mito.settings.headers.HeaderDoneFragment;
import com.obvara.android.mito.settings.headers.HeaderFragment;
import com.obvara.android.mito.util.ViewUtils;
import com.obvara.android.mito.webservice.WSHelper;
import com.obvara.android.obvara.model.EmailItem;
import com.obvara.mito.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmailSettingsFragment extends CustomSettingsFragment implements LoaderManager.LoaderCallbacks<ObvaraResponse> {

    /**
     * Passed with this fragment to the header's objectProperty; the public getter
     * getSelectedAccount matches this name.
     */
    public static final String SELECTED_ACCOUNT = "selectedAccount";

    /**
     * onLoadFinished only parses responses from a loader with this id.
     */
    private static final int LOADER_ALL_ACCOUNTS = 1;

    private static final String RESULT = "result";
    private static final String NETWORK = "network";
    private static final String NAME = "name";
    private static final String EMAIL = "email";

    private ListView mListView;
    private EditText mNameAccountEditText;
    private TextView mEmailAccountText;

    private EmailSettingsAdapter mAdapter;

    private List<EmailItem> mEmailsAccountsList = new ArrayList<>();
    private EmailItem mAccountSelected;
    /**
     * Guards the one-time header registration and text watcher in loadAccounts(JSONObject), so a
     * refresh does not add a second watcher. onViewCreated resets it because a new view brings a
     * new EditText.
     */
    private boolean mAccountListenersRegistered;

    /**
     * Runs after the adapter has already marked the item selected. The name field is filled from
     * the account only when it is empty, so a name the user typed survives a switch of account;
     * the email label always follows the selection.
     */
    private EmailSettingsAdapter.OnClickEmailAccountListener onClickEmailAccountListener = new EmailSettingsAdapter.OnClickEmailAccountListener() {

        @Override public void onClickEmailAccount(EmailItem emailAccount) {

            mAccountSelected = emailAccount;
            ((HeaderDoneFragment) getHeader()).onChange();

            if (mNameAccountEditText.getText() == null || TextUtils.isEmpty(mNameAccountEditText.getText())) {

                mNameAccountEditText.setText(emailAccount.getName());
                mNameAccountEditText.setSelection(mNameAccountEditText.getText().length());
            }

            mEmailAccountText.setText(emailAccount.getEmail());
        }
    };

    /**
     * The page counts as selected only once an account is known, either marked active by the
     * server or tapped by the user.
     */
    @Override public boolean didSelectPage() {
        return mAccountSelected != null;
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View emailSettingsLayout = inflater.inflate(R.layout.email_settings_fragment, container, false);

        mListView = (ListView) emailSettingsLayout.findViewById(R.id.list_email_settings_fragment);
        mNameAccountEditText = (EditText) emailSettingsLayout.findViewById(R.id.name_email_settings_edit_text);
        mEmailAccountText = (TextView) emailSettingsLayout.findViewById(R.id.email_settings_text);

        return emailSettingsLayout;
    }

    @Override public boolean isPullEnabled() {
        return true;
    }

    @Override public void onRefresh() {

        super.onRefresh();
        loadAccounts();
    }

    /**
     * restartLoader discards any earlier result, so each call sends a fresh request with the
     * current token and locale string, such as en_US.
     */
    private void loadAccounts() {

        AuthenticationManager authenticationManager = AuthenticationManagerFactory.getAuthenticationManager(getActivity().getApplicationContext());
        Locale currentLocale = getResources().getConfiguration().locale;
        String accessToken = authenticationManager.getAccessToken();

        Bundle args = WSHelper.getNetworkLoadAccountsRequest(accessToken, currentLocale.toString());
        getLoaderManager().restartLoader(LOADER_ALL_ACCOUNTS, args, this);
    }

    /**
     * The adapter is created here, after onCreateView has assigned mListView, and loading starts
     * straight away; onLoadFinished relies on mAdapter existing by then.
     */
    @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        mAdapter = new EmailSettingsAdapter(getActivity(), R.layout.email_settings_account_item, onClickEmailAccountListener);
        mListView.setAdapter(mAdapter);

        mAccountListenersRegistered = false;
        loadAccounts();
    }

    @Override public Loader<ObvaraResponse> onCreateLoader(int id, Bundle args) {

        // Returns null when args lack the uri key. Otherwise the loader posts to the uri and
        // params that WSHelper packed into args, and the activity indicator shown here is hidden
        // again in onLoadFinished.
        Loader<ObvaraResponse> loader = null;

        if (args != null && args.containsKey("com.obvara.android.arg.uri")) {

            activityIndicator.show();

            Uri uri = args.getParcelable("com.obvara.android.arg.uri");
            Bundle params = args.getParcelable("com.obvara.android.arg.params");
            loader = new HttpLoader(getActivity(), HttpLoader.HTTPVerb.POST, uri, params);
        }
        return loader;
    }

    @Override public void onLoadFinished(Loader<ObvaraResponse> loader, ObvaraResponse loaderResponse) {

        // The indicator and refresh stop for every response, including non-200 codes, which are
        // otherwise dropped without a message.
        activityIndicator.hide();
        stopRefresh();

        if (loaderResponse.getCode() == 200) {

            if (loader.getId() == LOADER_ALL_ACCOUNTS) {
                try {
                    JSONObject jsonObjectResult = new JSONObject(loaderResponse.getData());
                    // Success needs result to be true and an accounts object to be present.
                    // Otherwise the server's error_msg is shown, or a generic message when it has
                    // none.
                    if (jsonObjectResult.has(RESULT) && jsonObjectResult.getBoolean(RESULT) && jsonObjectResult.has("accounts")) {

                        JSONObject accounts = jsonObjectResult.getJSONObject("accounts");
                        loadAccounts(accounts);

                        // The adapter keeps this same list object, so the sort must happen before
                        // the hand-off. Later clear and add calls in loadAccounts change what the
                        // adapter shows once it is notified.
                        reOrderEmailsAccounts();

                        mAdapter.setAccounts(mEmailsAccountsList);
                        ViewUtils.setListViewHeightBasedOnChildren(mListView);
                        mAdapter.notifyDataSetChanged();

                    } else {

                        String message = jsonObjectResult.has("error_msg") ? jsonObjectResult.getString("error_msg") : getString(R.string.generic_request_error);
                        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    // Reached on malformed JSON, a non-object account value or a missing
                    // activeUser field. The exception is reported and logged, and the user sees
                    // the generic error.
                    Crashlytics.logException(e);
                    String message = getString(R.string.generic_request_error);
                    Log.e("OBVARA ANDROID ", message, e);
                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    private void reOrderEmailsAccounts() {

        // Sorts ascending by getOrder: facebook, googleplus, pinterest, email, then all others.
        // Collections.sort is stable, so accounts on the same network keep the order that
        // accounts.names() gave.
        Comparator<? super EmailItem> comparator = new Comparator<EmailItem>() {

            @Override public int compare(EmailItem lhs, EmailItem rhs) {

                return (lhs.getOrder() < rhs.getOrder()) ? -1 : (lhs.getOrder() > rhs.getOrder()) ? 1 : 0;
            }
        };
        Collections.sort(mEmailsAccountsList, comparator);
    }

    /**
     * Every edit made after an account is chosen tells the header that something changed; edits
     * with nothing selected are ignored.
     */
    private void addAccountNameOnChangeListener() {

        mNameAccountEditText.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override public void afterTextChanged(Editable s) {

                if (mAccountSelected != null) {
                    ((HeaderDoneFragment) getHeader()).onChange();
                }
            }
        });
    }

    /**
     * Rebuilds mEmailsAccountsList from an object whose values each hold network, name, email and
     * activeUser. Entries missing network, name or email are skipped. If several entries have
     * activeUser 1, each keeps its selected flag, but the last one read becomes mAccountSelected
     * and fills the fields.
     */
    protected void loadAccounts(JSONObject accounts) throws JSONException {

        mEmailsAccountsList.clear();

        JSONArray accountsNames = accounts.names();

        for (int index = 0; index < accountsNames.length(); index++) {

            String key = accountsNames.getString(index);

            JSONObject value = accounts.getJSONObject(key);
            String network = value.optString(NETWORK, null);
            String name = value.optString(NAME, null);
            String email = value.optString(EMAIL, null);
            // activeUser is read before the skip check, so it must be present and numeric even on
            // entries that get skipped. Only 1 selects; 0 or 2 leave the entry unselected.
            boolean isSelected = (value.getInt("activeUser") == 1) ? true : false;

            if (network != null && name != null && email != null) {

                EmailItem emailAccount = new EmailItem();
                emailAccount.setNetwork(network);
                emailAccount.setName(name);
                emailAccount.setEmail(email);
                emailAccount.setOrder(getOrderByNetwork(network));
                mEmailsAccountsList.add(emailAccount);

                if (isSelected) {

                    emailAccount.setSelected(true);
                    mAccountSelected = emailAccount;
                    mNameAccountEditText.setText(name);
                    mNameAccountEditText.setSelection(mNameAccountEditText.getText().length());
                    mEmailAccountText.setText(email);
                }
            }
        }

        // On the first load the watcher is added after the name has been filled above, so that
        // fill does not call onChange.
        if (!mAccountListenersRegistered) {
            mAccountListenersRegistered = true;
            ((HeaderDoneFragment) getHeader()).addProperty(R.id.name_email_settings_edit_text);
            ((HeaderDoneFragment) getHeader()).objectProperty(this, SELECTED_ACCOUNT);
            addAccountNameOnChangeListener();
        }
    }

    /**
     * Sort key for reOrderEmailsAccounts. A network not listed, such as "twitter", gets 4 and
     * sorts last.
     */
    private int getOrderByNetwork(String network) {
        switch (network) {

            case "facebook":
                return 0;

            case "googleplus":
                return 1;

            case "pinterest":
                return 2;

            case "email":
                return 3;

            default:
                return 4;
        }
    }

    @Override public void onLoaderReset(Loader<ObvaraResponse> loader) {

    }

    @Override public String getScreenName() {
        return "mail_settings";
    }

    @Override protected HeaderFragment getCustomHeaderFragment() {
        return HeaderDoneActionFragment.newInstance();
    }


    /**
     * A blank name, such as "   ", only shows a toast. Otherwise the WSHelper bundle carries the
     * token, locale, plugin kind, email, name and true. Its uri becomes the intent data and the
     * whole bundle becomes the params extra, and the page closes at once without waiting for the
     * service.
     */
    public void onClickActionDone() {

        // The length check runs on the trimmed text, and the values sent are trimmed.
        if (mNameAccountEditText.getText().toString().trim().length() == 0) {

            Toast.makeText(getActivity(), R.string.email_valid_name_to_enable, Toast.LENGTH_SHORT).show();

        } else {

            Locale currentLocale = getResources().getConfiguration().locale;
            AuthenticationManager authenticationManager = AuthenticationManagerFactory.getAuthenticationManager(getActivity().getApplicationContext());
            String accessToken = authenticationManager.getAccessToken();

            Bundle args = WSHelper.getChangeActivePageRequest(accessToken, currentLocale.toString(), getMitoPlugin().kind(), mEmailAccountText.getText().toString().trim(), mNameAccountEditText.getText().toString().trim(),
                    true);

            Uri uri = args.getParcelable("com.obvara.android.arg.uri");
            Intent intent = new Intent(getActivity(), ChangeEmailAccountWS.class);
            // The "name" extra carries the plugin kind, not the account name.
            intent.putExtra(NAME, getMitoPlugin().kind());
            intent.putExtra("com.obvara.android.arg.params", args);
            intent.setData(uri);

            getActivity().startService(intent);
            getActivity().onBackPressed();
        }
    }

    @Override public String getTitle() {
        return getMitoPlugin().getNetworkName();
    }

    @Override public int getActionIcon() {
        return 0;
    }

    /**
     * Only the done action is handled; other view ids are ignored.
     */
    @Override public void onActionClicked(View v) {
        int id = v.getId();
        if (id == R.id.doneAction) {
            onClickActionDone();
        }
    }

    /**
     * Returns the selected account's name as loaded or tapped, not the edited text; returns null
     * before any account is known.
     */
    public String getSelectedAccount() {
        return mAccountSelected != null ? mAccountSelected.getName() : null;
    }

    @Override public Drawable getImageDrawable() {
        return getResources().getDrawable(R.drawable.email_custom_logo);
    }

    /**
     * Hands this fragment to the header each time the header attaches.
     */
    @Override public void onHeaderFragmentAttached() {
        super.onHeaderFragmentAttached();
        ((HeaderDoneFragment) getHeader()).setContainer(this);
    }


}
