/*
 * Shows the settings screen for one connected social account, choosing the plugin from the
 * intent's "kind" extra and mounting that plugin's settings fragment. The account is built from a
 * login response JSON in the intent, or else found by the parcelable "account_identifier", first
 * on the current profile and then through the DAO. The fragment calls back into
 * onCustomSettingsCreated and inflateCustomHeader once its view exists, and the header reports
 * back through onHeaderFragmentAttached. When the LOGOUT loader returns HTTP 200 with a JSON
 * "result" of true, the screen broadcasts redraws, logs the account out locally and closes.
 */
package com.obvara.android.obvara.settings;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.obvara.android.obvara.MitoActionBarActivity;
import com.obvara.android.obvara.MitoEngine;
import com.obvara.android.obvara.R;
import com.obvara.android.obvara.UserProfileManager;
import com.obvara.android.obvara.creation.socialaccounts.SocialAccountFactory;
import com.obvara.android.obvara.dao.SocialAccountsDAO;
import com.obvara.android.obvara.helpers.BroadcastSender;
import com.obvara.android.obvara.helpers.LocationManager;
import com.obvara.android.obvara.http.HttpLoader;
import com.obvara.android.obvara.http.HttpResponse;
import com.obvara.android.obvara.model.Group;
import com.obvara.android.obvara.model.socialaccounts.PagesAccount;
import com.obvara.android.obvara.model.socialaccounts.SocialAccount;
import com.obvara.android.obvara.model.socialaccounts.SocialAccountIdentifier;
import com.obvara.android.obvara.plugins.MitoPlugin;
import com.obvara.android.obvara.settings.headers.HeaderFragment;
import com.obvara.android.obvara.ui.MitoAnimationHelper;
import com.obvara.android.obvara.util.OnHeaderAttachedListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

public class AccountSettingsActivity extends MitoActionBarActivity implements LoaderManager.LoaderCallbacks<HttpResponse>, OnHeaderAttachedListener {

    /**
     * Account being edited; set in inflateCustomFragment, read by the settings fragment in
     * onAttach, and replaceable through setSocialAccount.
     */
    private SocialAccount mSocialAccount;
    private MitoPlugin mitoPlugin;
    private SwipeRefreshLayout pullToRefreshView;
    /**
     * Makes the pages check in onBackPressed run at most once per activity instance, so a second
     * back press leaves normally.
     */
    private boolean pagesDialogShowed;

    @Override
    public String getScreenName() {
        // A plugin whose kind is "x" gives the screen name "settings-x".
        if (mitoPlugin != null)
            return "settings-"+mitoPlugin.kind();
        else
            return "settings-plugin";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_generic);

        String kind = getIntent().getStringExtra("kind");
        // Must be resolved before inflateCustomFragment, which reads mitoPlugin straight away.
        mitoPlugin = MitoEngine.getInstance(this).getPluginByKind(kind);
        // Created before inflateCustomFragment because its fallback account lookup uses this DAO.
        socialAccountsDAO = new SocialAccountsDAO(this);
        inflateCustomFragment();

        // Default remove action; setOnRemoveListener can replace it later.
        findViewById(R.id.removeAccount).setOnClickListener(removeClickListener);

    }

    /**
     * Called from CustomSettingsFragment.onViewCreated, so pull-to-refresh is wired only after the
     * fragment's view exists; the gesture is enabled only if the fragment's isPullEnabled returns
     * true, which is false by default.
     */
    public void onCustomSettingsCreated(){

        pullToRefreshView = (SwipeRefreshLayout) findViewById(R.id.pullToRefresh);
        pullToRefreshView.setEnabled(getCustomSettingsFragment().isPullEnabled());
        pullToRefreshView.setColorSchemeColors(Color.BLUE, Color.WHITE, Color.BLUE, Color.WHITE);
        pullToRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The fragment does the refreshing and is expected to call stopRefresh when it is
                // done.
                getCustomSettingsFragment().onRefresh();
            }
        });


    }

    protected void stopRefresh(){
        // Relies on onCustomSettingsCreated having already assigned pullToRefreshView.
        pullToRefreshView.setRefreshing(false);
    }

    /**
     * Builds mSocialAccount and adds the plugin's settings fragment; a plugin with no settings
     * fragment class returns early and leaves the account unset.
     */
    private void inflateCustomFragment() {
        Class customSettingsClass = mitoPlugin.getSettingsFragmentClass();
        if (customSettingsClass == null)
            return;

        CustomSettingsFragment mitoCustomSettingsFragment = null;
        try {
            String kind = getIntent().getStringExtra("kind");
            //For Update Account after login with network

            mitoCustomSettingsFragment = (CustomSettingsFragment) customSettingsClass.newInstance();
            // A login response means a freshly logged-in account, which is built from the JSON
            // under the current profile's group id.
            String response = getIntent().getStringExtra("login_user_response");
            if (response != null) {
                try {
                    UserProfileManager manager = UserProfileManager.getInstance(getApplicationContext());
                    Group group = manager.getCurrentProfile().getGroup();
                    
                    SocialAccountFactory factory = SocialAccountFactory.createFactory(getApplicationContext(), kind);
                    JSONObject userResponse = new JSONObject(response);
                    mSocialAccount = factory.buildAccountFromJson(userResponse, group.getGroupID());
                } catch (JSONException e) {
                    Log.e("OBVARA ANDROID ", "Caught Exception", e);
                    Crashlytics.getInstance().core.logException(e);
                    // Finishes and returns so that no fragment is added for an account that could
                    // not be built.
                    finish();
                    return;
                }
            } else {
                SocialAccountIdentifier socialAccountIdentifier = getIntent().getParcelableExtra("account_identifier");
                String accuntId = socialAccountIdentifier.getAccountID();
                String groupId = socialAccountIdentifier.getGroupID();
                String pageId = socialAccountIdentifier.getPageID();

                // The instance held by the current profile is preferred; the DAO is queried only
                // when the profile has none.
                mSocialAccount = SocialAccountIdentifier.getProfileSocialAccount(getApplicationContext(), socialAccountIdentifier);
                if (mSocialAccount == null)
                    mSocialAccount = socialAccountsDAO.getAccountFromIdentifier(groupId, accuntId, pageId, kind);
            }

        } catch (InstantiationException e) {
            Log.e("OBVARA ANDROID ", "Caught Exception", e);
            Crashlytics.getInstance().core.logException(e);
        } catch (IllegalAccessException e) {
            Log.e("OBVARA ANDROID ", "Caught Exception", e);
            Crashlytics.getInstance().core.logException(e);
        }

        // The fragment's class name serves as its tag, so each plugin's fragment can be found
        // again.
        String TAG = mitoCustomSettingsFragment.getClass().getName();
        FragmentManager fragmentManager = getSupportFragmentManager();

        Fragment settingsFragment = fragmentManager.findFragmentByTag(TAG);
        // When the activity is recreated, the fragment manager restores the tagged fragment, so a
        // second copy is not added.
        if (settingsFragment != null)
            return;

        // Passes all intent extras on, so the fragment sees the same kind, account identifier and
        // SHOW_PAGES_DIALOG values.
        mitoCustomSettingsFragment.setArguments(getIntent().getExtras());
        
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.customPluginSettings, mitoCustomSettingsFragment, TAG);
        transaction.commit();
        // Runs the commit synchronously, so the fragment is attached and has read mSocialAccount
        // before onCreate returns.
        fragmentManager.executePendingTransactions();

    }

    /**
     * Called from the fragment's onViewCreated; the commit is asynchronous, so getHeaderFragment
     * returns null until it runs.
     */
    protected void inflateCustomHeader(CustomSettingsFragment customSettingsFragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.settings_header, customSettingsFragment.getCustomHeaderFragment());
        transaction.commit();
    }

    View.OnClickListener removeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            // The logout outcome comes back through onLoadFinished under the LOGOUT loader id.
            mSocialAccount.remoteLogout(AccountSettingsActivity.this);
        }

    };

    private SocialAccountsDAO socialAccountsDAO;

    public HeaderFragment getHeaderFragment(){
        return (HeaderFragment) getSupportFragmentManager().findFragmentById(R.id.settings_header);
    }
    
    public CustomSettingsFragment getCustomSettingsFragment(){
        return (CustomSettingsFragment) getSupportFragmentManager().findFragmentById(R.id.customPluginSettings);
    }
    
    /**
     * Intent extra key; when true, the first back press may show the pages dialog instead of
     * leaving.
     */
    public static final String SHOW_PAGES_DIALOG = "SHOW_PAGES_DIALOG";
    
    @Override
    public void onBackPressed() {
        // Example: the extra is true, the kind has pages, and the account has pages but none
        // selected, so the first back press shows the dialog and stays; the second falls through
        // to the normal exit with a header redraw. If pages are already selected, the first press
        // exits without that redraw broadcast.
        if (!pagesDialogShowed && getIntent().getBooleanExtra(SHOW_PAGES_DIALOG, false) && mSocialAccount.kindHasPages()){
            pagesDialogShowed = true;
            PagesAccount pagesAccount = (PagesAccount) mSocialAccount;
            if (pagesAccount.hasPages() && pagesAccount.getSelectedPages().size() == 0){
                BroadcastSender.showPagesDialog(this);
            } else {
                super.onBackPressed();
            }
            return;
        }
        super.onBackPressed();
        BroadcastSender.redrawHeaderBar(getInstance());
        
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Pending preferences are pushed when the screen stops, and only if the fragment reports
        // it has some; the default reports none.
        CustomSettingsFragment customSettingsFragment = getCustomSettingsFragment();

        if (customSettingsFragment != null)
        if (customSettingsFragment.hasAccountPreferencesToPush()){
            pushAccountPreferences(this);
        }
    }

    public MitoPlugin getMitoPlugin() {
        return mitoPlugin;
    }

    public void pushAccountPreferences(Context context) {
        mSocialAccount.pushAccountPreferences(context);
    }

    public void setOnRemoveListener(View.OnClickListener clickListener){
        findViewById(R.id.removeAccount).setOnClickListener(clickListener);
    }
    public void showRemoveAccountButton(){
        findViewById(R.id.removeAccount).setVisibility(View.VISIBLE);
    }

    public void hideRemoveAccountButton(){
        findViewById(R.id.removeAccount).setVisibility(View.GONE);
    }

    @Override
    public void onHeaderFragmentAttached(HeaderFragment fragment) {
        fragment.setParent(getCustomSettingsFragment());
        getCustomSettingsFragment().onHeaderFragmentAttached();
    }

    @Override
    public Loader<HttpResponse> onCreateLoader(int i, Bundle bundle) {
        // The bundle passed to initLoader or restartLoader becomes the HttpLoader's request
        // arguments.
        return new HttpLoader(this, bundle);
    }

    @Override
    public void onLoadFinished(Loader<HttpResponse> httpResponseLoader, HttpResponse httpResponse) {
        // Only the LOGOUT loader is handled; other loader ids and non-200 responses are ignored.
        if (httpResponseLoader.getId() == SocialAccount.Loaders.LOGOUT.ordinal()){
            if (httpResponse.getCode() == HttpURLConnection.HTTP_OK){
                try {
                    JSONObject jsonObject = new JSONObject(httpResponse.getData());
                    Boolean logoutStatus = jsonObject.getBoolean("result");
                    if (logoutStatus) {
                        BroadcastSender.redrawHeaderBar(getApplicationContext());
                        BroadcastSender.redrawFragments(getApplicationContext());
                        // Broadcasts go out and the slide-out starts before the local logout, then
                        // the activity finishes with result code 0.
                        MitoAnimationHelper.slideOut(getInstance());
                        mSocialAccount.localLogout();
                        finishWithSlide(0);
                    }
                } catch (JSONException e) {
                    // A malformed body or a missing "result" is only reported, and the screen
                    // stays open.
                    Crashlytics.getInstance().core.logException(e);
                }
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<HttpResponse> httpResponseLoader) {

    }

    public SocialAccount getSocialAccount() {
        return mSocialAccount;
    }

    /**
     * Later logout, preference pushes and back-press checks use the replacement account.
     */
    public void setSocialAccount(SocialAccount socialAccount) {
        this.mSocialAccount = socialAccount;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 8 does anything; its case falls through into the empty default.
        switch (requestCode) {
            // location permission request
            case 8: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The last location is fetched only when the first result is granted.
                    LocationManager.getInstance(this).getLastLocation(this);
                }
            }
            default:
        }
    }
}
