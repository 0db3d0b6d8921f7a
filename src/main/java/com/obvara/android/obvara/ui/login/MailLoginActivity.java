/*
 * Lets the user choose which email account of a group is the active sender. onCreate installs the
 * header fragment and looks up the group by the id passed under
 * SocialLoginActivity.FROM_GROUP_EXTRA. It then starts loader 1, whose response is parsed into
 * EmailItems, sorted by network and shown in the list; the selected entry also fills the name and
 * email fields. Tapping an account copies its name and email into those fields and starts loader 2
 * to activate it. When loader 2 finishes, the profile is refreshed on success and the accounts are
 * reloaded in every case, so the list reflects the server.
 */
package com.obvara.android.obvara.ui.login;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.obvara.android.obvara.MitoActionBarActivity;
import com.obvara.android.obvara.R;
import com.obvara.android.obvara.api.RequestsHelper;
import com.obvara.android.obvara.authentication.AuthenticationManager;
import com.obvara.android.obvara.authentication.AuthenticationManagerFactory;
import com.obvara.android.obvara.dao.GroupsDAO;
import com.obvara.android.obvara.helpers.UserResponseManager;
import com.obvara.android.obvara.http.HttpLoader;
import com.obvara.android.obvara.http.HttpResponse;
import com.obvara.android.obvara.model.EmailItem;
import com.obvara.android.obvara.model.Group;
import com.obvara.android.obvara.settings.email.EmailSelectAdapter;
import com.obvara.android.obvara.settings.headers.HeaderFragment;
import com.obvara.android.obvara.settings.headers.HeaderIconActionFragment;
import com.obvara.android.obvara.settings.headers.HeaderIconActionInterface;
import com.obvara.android.obvara.util.OnHeaderAttachedListener;
import com.obvara.android.obvara.util.ViewUtils;
import com.obvara.android.obvara.util.binder.Container;
import com.obvara.android.obvara.widgets.android.ExpandableListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the loader callbacks for both requests and the header interfaces used by the
 * HeaderIconActionFragment added in onCreate.
 */
public class MailLoginActivity extends MitoActionBarActivity implements LoaderManager.LoaderCallbacks<HttpResponse>, HeaderIconActionInterface, OnHeaderAttachedListener, Container {

    private TextView mEmailAccountText;
    private TextView mNameAccountEditText;
    public static final String SELECTED = "selected";
    public static final String ACCOUNTS = "accounts";
    public static final String KIND = "name";
    private static final String NETWORK = "network";
    private static final String EMAIL = "email";
    private static final String NAME = "name";
    /**
     * The two loader ids are how onLoadFinished tells an activation response from an accounts
     * response.
     */
    private static final int ACTIVATE_ACCOUNT_LOADER_ID = 2;
    private static final String RESULT = "result";
    /**
     * Rebuilt in place by loadAccounts(JSONObject) on every successful load and then handed to the
     * adapter.
     */
    private List<EmailItem> mEmailsAccountsList = new ArrayList<EmailItem>();
    private static final int LOAD_ACCOUNTS_LOADER_ID = 1;
    private EmailSelectAdapter mAdapter;
    private ListView mListView;
    private Group mGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mail_login);
        FragmentManager fm = this.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        HeaderIconActionFragment headerFragment = new HeaderIconActionFragment();
        // replace rather than add, so the header container holds a single header fragment.
        ft.replace(R.id.settings_header, headerFragment);
        ft.commit();

        String fromExtra = getIntent().getStringExtra(SocialLoginActivity.FROM_GROUP_EXTRA);
        GroupsDAO dao = new GroupsDAO(this);
        // loadAccounts and activateAndChangeSender both read mGroup's ids, so this lookup has to
        // find a group before either runs.
        mGroup = dao.getGroupByID(fromExtra);

        ExpandableListView listView = (ExpandableListView) findViewById(R.id.list_email_settings_fragment);
        listView.setExpanded(true);
        mListView = listView;

        mNameAccountEditText = (TextView) findViewById(R.id.name_email_settings_edit_text);
        mEmailAccountText = (TextView) findViewById(R.id.email_settings_text);

        mAdapter = new EmailSelectAdapter(this, onClickEmailAccountListener);
        mListView.setAdapter(mAdapter);

        // The first accounts request starts as soon as the views and adapter exist, so the
        // response has a list to fill.
        loadAccounts();
    }

//////////////////// LOAD ACCOUNTS


    private void loadAccounts() {
        // Sends the access token, user id and the group's organization and group ids.
        // restartLoader discards any earlier loader 1, so each call makes a fresh request instead
        // of reusing a cached result.
        AuthenticationManager authManager = AuthenticationManagerFactory.getAuthenticationManager(this);
        String accessToken = authManager.getAccessToken();
        String userId = authManager.getUserID();
        String organizationID = mGroup.getOrganizationID();
        String groupID = mGroup.getGroupID();

        Bundle arguments = RequestsHelper.getEmailsRequest(accessToken, userId, organizationID, groupID);
        getSupportLoaderManager().restartLoader(LOAD_ACCOUNTS_LOADER_ID, arguments, this);
    }

    @Override
    public Loader<HttpResponse> onCreateLoader(int id, Bundle args) {
        // Only request bundles carrying the URI key get a loader; any other bundle yields null.
        if (args != null && args.containsKey("com.obvara.android.arg.uri")) {
            HttpLoader loader = new HttpLoader(this, args);
            loader.setLoadingEnabled(false);
            // The indicator is shown whenever a request starts. Loader 1 always hides it. Loader 2
            // hides it only on failure, because on success it immediately starts loader 1, which
            // shows and later hides it again.
            activityIndicator.show();
            return loader;
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<HttpResponse> loader, HttpResponse response) {
        // A null response is ignored entirely.
        if (response != null) {
            int code = response.getCode();
            try {
                if (loader.getId() == LOAD_ACCOUNTS_LOADER_ID) {
                    activityIndicator.hide();
                    if (code == 200) {
                        JSONObject jResponse = new JSONObject(response.getData());
                        // Both conditions must hold: "result" must be true, and an "accounts"
                        // object must be present.
                        boolean success = jResponse.optBoolean(RESULT) && jResponse.has(ACCOUNTS);

                        if (success) {
                            // Order matters here: the list is parsed, then sorted, then given to
                            // the adapter, and only then are the list height and the adapter
                            // refreshed.
                            loadAccounts(jResponse.getJSONObject(ACCOUNTS));
                            reOrderEmailsAccounts();
                            mAdapter.setAccounts(mEmailsAccountsList);

                            ViewUtils.setListViewHeightBasedOnChildren(mListView);

                            mAdapter.notifyDataSetChanged();
                        }
                    }
                } else if (loader.getId() == ACTIVATE_ACCOUNT_LOADER_ID) {
                    //una vez que se cambio de cuenta activa, se actualizan los datos del perfil.
                    if(code != 200) {
                        activityIndicator.hide();
                    } else {
                        // After a successful switch, the user data in the response updates the
                        // stored profile before the accounts are reloaded.
                        UserResponseManager.getInstance(this).handleObvaraUserInformationResponse(response.getData());
                    }
                    loadAccounts();
                }
            } catch (JSONException e) {
                // A malformed body from either loader is reported, logged and shown to the user as
                // the generic request error.
                Crashlytics.getInstance().core.logException(e);
                String message = getString(R.string.generic_request_error);
                Log.e("OBVARA ANDROID ", message, e);
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<HttpResponse> loader) {
        // Do nothing.
    }

    private void reOrderEmailsAccounts() {
        //para que quede el orden de cada red social
        Comparator<EmailItem> comparator = new Comparator<EmailItem>() {
            public int compare(EmailItem left, EmailItem right) {
                // Sorts in ascending order. For example, facebook (0) comes before email (3).
                // Collections.sort is stable, so accounts with equal order, such as several
                // unknown networks at 4, keep their JSON key order.
                return left.getOrder() < right.getOrder() ? -1 : left.getOrder() > right.getOrder() ? 1 : 0;
            }
        };
        Collections.sort(mEmailsAccountsList, comparator);
    }

    protected void loadAccounts(JSONObject accounts) throws JSONException {
        // Clearing first means an empty accounts object leaves an empty list rather than stale
        // entries.
        mEmailsAccountsList.clear();
        JSONArray names = accounts.names();
        // names() is null for an empty object
        if (names == null) {
            return;
        }
        for(int i = 0; i < names.length(); i++) {
            JSONObject eachAccount = accounts.getJSONObject(names.getString(i));
            String network = eachAccount.optString(NETWORK);
            String name = eachAccount.optString(NAME);
            String email = eachAccount.optString(EMAIL);
            boolean selected = eachAccount.optBoolean(SELECTED);

            // optString returns an empty string for a missing key, so an entry lacking a field is
            // still added, with that text blank.
            if(network != null && name != null && email != null) {
                EmailItem emailItem = new EmailItem();
                emailItem.setNetwork(network);
                emailItem.setName(name);
                emailItem.setEmail(email);
                emailItem.setOrder(getOrderByNetwork(network));
                mEmailsAccountsList.add(emailItem);
                // The item is already in the list, so marking it here updates the listed object.
                // If several entries are selected, the last one read fills the fields.
                if(selected) {
                    emailItem.setSelected(true);
                    mNameAccountEditText.setText(name);
                    mEmailAccountText.setText(email);
                }
            }
        }
    }

    // order es para reordenar
    private int getOrderByNetwork(String network) {
        // Maps a network to its sort key: "pinterest" gives 2, and any unlisted network gives 4,
        // placing it last.
        switch(network) {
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

/////////////////ACTIVATE_ACCOUNT

    public void activateAndChangeSender() {
        // Check the fields
        if(mNameAccountEditText.getText().toString().length() == 0) {
            // An empty sender name stops the request before anything is sent; the email field is
            // not checked.
            Toast.makeText(this, R.string.email_valid_name_to_enable, Toast.LENGTH_SHORT).show();
            return;
        }
        Locale locale = getResources().getConfiguration().locale;
        AuthenticationManager authManager = AuthenticationManagerFactory.getAuthenticationManager(this);
        String accessToken = authManager.getAccessToken();
        String userId = authManager.getUserID();
        String organizationID = mGroup.getOrganizationID();
        // The locale string (for example "en_US"), the literal network "email" and the trimmed
        // email and name become the activation request, scoped to the group's organization.
        Bundle arguments = RequestsHelper.getActiveAccountRequest(accessToken, locale.toString(), "email", mEmailAccountText.getText().toString().trim(), mNameAccountEditText.getText().toString().trim(), userId, organizationID);

        getSupportLoaderManager().restartLoader(ACTIVATE_ACCOUNT_LOADER_ID, arguments, this);
    }

    /**
     * Filling the fields before activating matters, because activateAndChangeSender reads the new
     * account from these two views.
     */
    private EmailSelectAdapter.OnClickEmailAccountListener onClickEmailAccountListener = new EmailSelectAdapter.OnClickEmailAccountListener(){
        @Override
        public void onClickEmailAccount(EmailItem item) {
            mNameAccountEditText.setText(item.getName());
            mEmailAccountText.setText(item.getEmail());
            activateAndChangeSender();
        }
    };

    @Override
    public Drawable getImageDrawable() {
        return getResources().getDrawable(R.drawable.logo_email);
    }

    @Override
    public int getActionIcon() {
        return 0;
    }

    @Override
    public void onActionClicked(View source) {

    }

    @Override
    public String getHeaderTitle() {
        return "Mail";
    }

    @Override
    public String getScreenName() {
        return "mail_settings";
    }

    @Override
    public void onHeaderFragmentAttached(HeaderFragment headerFragment) {
        // Gives the attached header a reference to this activity.
        headerFragment.setParent(this);
    }

    @Override
    public View getContentView() {
        // Returns the activity's root content view.
        return this.findViewById(android.R.id.content);
    }
}
