/*
 * Lets the user connect social network accounts to the default group of the organization named in
 * the intent, and turn the Google+ and Pinterest channels on or off for that group. Tapping a
 * channel checks the group's billing plan limits and then starts that network plugin's login. The
 * login result returns to onActivityResult, which may open account settings and arms a fading
 * confirmation that onResume plays. Switch changes update the group and the adapter at once and
 * log out the accounts of a disabled network. They are pushed as group preferences on back only if
 * a switch differs from its starting state.
 */
package com.obvara.android.obvara.ui.settings;

import android.animation.Animator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.crashlytics.android.Crashlytics;
import com.obvara.android.obvara.MitoActionBarActivity;
import com.obvara.android.obvara.MitoEngine;
import com.obvara.android.obvara.R;
import com.obvara.android.obvara.RequestsCodes;
import com.obvara.android.obvara.UserProfileManager;
import com.obvara.android.obvara.authentication.AuthenticationManagerFactory;
import com.obvara.android.obvara.dao.GroupsDAO;
import com.obvara.android.obvara.dao.SocialAccountsDAO;
import com.obvara.android.obvara.helpers.BroadcastSender;
import com.obvara.android.obvara.helpers.GroupPreferencesManager;
import com.obvara.android.obvara.http.HttpLoader;
import com.obvara.android.obvara.http.HttpResponse;
import com.obvara.android.obvara.model.ObvaraPlan;
import com.obvara.android.obvara.model.Group;
import com.obvara.android.obvara.model.socialaccounts.SocialAccount;
import com.obvara.android.obvara.plugins.MitoPlugin;
import com.obvara.android.obvara.settings.AccountSettingsActivity;
import com.obvara.android.obvara.settings.AddChannelsAdapter;
import com.obvara.android.obvara.ui.MitoAnimationHelper;
import com.obvara.android.obvara.ui.adapter.ChannelItem;
import com.obvara.android.obvara.util.DialogUtils;
import com.obvara.android.obvara.widgets.android.ExpandableListView;

import org.json.JSONException;
import org.json.JSONObject;

public class AddChannelActivity extends MitoActionBarActivity implements LoaderManager.LoaderCallbacks<HttpResponse> {
    /**
     * Used for the plugin login and for the account settings screens it leads to, so each of their
     * results comes back through the same branch of onActivityResult.
     */
    private static final int REQUEST_CREATE_ACCOUNT = 1;

    private ExpandableListView listView;
    private Group selectedGroup;
    private AddChannelsAdapter addChannelsAdapter;

    private Switch turnOnGooglePlusSwitch;
    private Switch turnOnPinterestSwitch;

    private SocialAccountsDAO socialAccountsDAO;
    /**
     * Set when an account was added; onResume plays the fading confirmation once and clears it.
     */
    private boolean showOkDialog;

    /**
     * Switch states captured in onCreate, compared on back to decide whether preferences must be
     * pushed.
     */
    private boolean initialGpState;
    private boolean initialPiState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String organizationID = getIntent().getStringExtra("selectedOrganization");
        GroupsDAO groupsDAO = new GroupsDAO(this);
        // The rest of onCreate dereferences this group, so the organization extra must lead to a
        // default group.
        selectedGroup = groupsDAO.getDefaultGroup(organizationID);

        socialAccountsDAO = new SocialAccountsDAO(this);

        setContentView(R.layout.add_channel);

        listView = (ExpandableListView) findViewById(R.id.channelsLv);
        listView.setExpanded(true);
        addChannelsAdapter = new AddChannelsAdapter(this, selectedGroup, listView);
        listView.setAdapter(addChannelsAdapter);

        turnOnGooglePlusSwitch = (Switch) findViewById(R.id.turn_on_googleplus_switch);
        turnOnPinterestSwitch = (Switch) findViewById(R.id.turn_on_pinterest_switch);

        // The states are recorded and applied before the listeners are attached, so setting the
        // switches here does not run the enable or logout paths.
        initialGpState = selectedGroup.isUsingGooglePlus();
        initialPiState = selectedGroup.isUsingPinterest();

        turnOnGooglePlusSwitch.setChecked(initialGpState);
        turnOnPinterestSwitch.setChecked(initialPiState);

        turnOnGooglePlusSwitch.setOnCheckedChangeListener(onTurnOnGooglePlusCheckedListener);
        turnOnPinterestSwitch.setOnCheckedChangeListener(onTurnOnPinterestCheckedListener);

        listView.setOnItemClickListener(onChannelClickListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onActivityResult runs before onResume, so the confirmation plays once this screen is
        // visible again; clearing the flag makes it play only once.
        if (showOkDialog) {
            doFadeAnimation();
            showOkDialog = false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CREATE_ACCOUNT) {
            if (resultCode == RESULT_OK) {

                // With RESULT_OK the intent must be non-null and carry a kind for which the engine
                // has a plugin.
                String kind = data.getStringExtra("kind");
                String jsonString = data.getStringExtra("login_user_response");

                MitoPlugin plugin = MitoEngine.getInstance(getApplicationContext()).getPluginByKind(kind);
                // Pages-capable networks go to the settings screen with its pages dialog, and this
                // takes precedence over any login response. showOkDialog is not set on this path.
                if(plugin.hasPagesPlugin()){
                    Intent pagesIntent = new Intent(this, AccountSettingsActivity.class);
                    pagesIntent.putExtra("kind", kind);
                    pagesIntent.putExtra("SHOW_PAGES_DIALOG", true);
                    pagesIntent.putExtra("from", "default_from");
                    pagesIntent.putExtra("account_identifier", (Parcelable) data.getParcelableExtra("account_identifier"));
                    startActivityForResult(pagesIntent, REQUEST_CREATE_ACCOUNT);
                    MitoAnimationHelper.slideIn(this);
                }
                else if (jsonString != null) {
                    // A login response means a new account signed in, so the confirmation is armed
                    // and settings open with that response. When settings returns RESULT_OK, this
                    // method runs again for the same request code.
                    showOkDialog = true;
                    //new account signed in, open the account settings
                    Intent accountSettingsIntent = new Intent(AddChannelActivity.this, AccountSettingsActivity.class);
                    accountSettingsIntent.putExtra("kind", kind);
                    accountSettingsIntent.putExtra("from", "default_from");
                    accountSettingsIntent.putExtra("login_user_response", jsonString);
                    startActivityForResult(accountSettingsIntent, REQUEST_CREATE_ACCOUNT);
                    MitoAnimationHelper.slideIn(AddChannelActivity.this);
                } else {
                    // With no pages and no login response, the confirmation is armed and only the
                    // header bar and fragments are asked to redraw.
                    showOkDialog = true;
                    BroadcastSender.redrawHeaderBar(this);
                    BroadcastSender.redrawFragments(this);
                }
            }

        }else if (requestCode == RequestsCodes.SHOW_SETTINGS_REQUEST_CODE) {
            // A settings screen returning under this code triggers the redraws whatever its result
            // code.
            BroadcastSender.redrawHeaderBar(this);
            BroadcastSender.redrawFragments(this);
        }
    }

    /**
     * Makes okDialog visible, waits 1000 ms, fades it to transparent over 1000 ms, then hides it.
     * Restoring alpha to 1 at the end lets the next call start fully opaque. Posting through
     * runOnUiThread lets this be called from any thread.
     */
    public void doFadeAnimation() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final View okDialog = findViewById(R.id.okDialog);
                okDialog.setVisibility(View.VISIBLE);

                final ViewPropertyAnimator animator = okDialog.animate();
                animator.setStartDelay(1000);
                animator.setDuration(1000);
                animator.alpha(0f);

                animator.setListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        okDialog.setAlpha(1f);
                        okDialog.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }
                });

            }
        });
    }

    private final CompoundButton.OnCheckedChangeListener onTurnOnGooglePlusCheckedListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Turning the switch off logs out every account of that kind and disables the network
            // for the group. Turning it on only shows the legal notice, and the network is enabled
            // only if the user accepts.
            if (!isChecked) {
                disableAndLogout("googleplus");
                updatePluginsEnabledState("googleplus", false);
            } else {
                showLegalAdvise("googleplus");
            }
        }
    };

    private final CompoundButton.OnCheckedChangeListener onTurnOnPinterestCheckedListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (!isChecked) {
                disableAndLogout("pinterest");
                updatePluginsEnabledState("pinterest", false);
            } else {
                showLegalAdvise("pinterest");
            }
        }
    };

    /**
     * Each account of this kind in the current profile is logged out remotely and then locally.
     */
    private void disableAndLogout(String kind) {
        for (SocialAccount acc : UserProfileManager.getInstance(this).getCurrentProfile().getSocialAccountsWithKind(kind)) {
            acc.remoteLogout(this);
            acc.localLogout();
        }
    }

    private void showLegalAdvise(final String kind) {

        // Any kind other than pinterest gets the Google+ text.
        int id = kind.equals("pinterest")? R.string.pinterestLegalAdvise: R.string.googlePlusLegalAdvise;
        DialogUtils.showDialogCancelDone(this, getString(R.string.obvara), getString(id), R.string.done, R.string.cancel, new DialogUtils.OnDoneClickListener() {

            @Override
            public void onClickDoneDialog() {
                updatePluginsEnabledState(kind, true);

            }
        }, new DialogUtils.OnCancelClickListener() {

            @Override
            public void onClickCancelDialog() {
                // Cancelling unchecks the switch, which fires its listener with false, so the off
                // path runs and logs out accounts of that kind. Example: Pinterest starts off, the
                // user turns it on and cancels, and the switch ends off as it began, so back
                // pushes nothing.
                if ("pinterest".equals(kind)) {
                    turnOnPinterestSwitch.setChecked(false);
                } else {
                    turnOnGooglePlusSwitch.setChecked(false);
                }

            }
        });
    }

    /**
     * Any kind other than pinterest changes the Google+ setting. The adapter refreshes and the
     * header redraws right away, while pushing preferences waits for back.
     */
    private void updatePluginsEnabledState(String kind, boolean enabled) {
        if ("pinterest".equals(kind)) {
            selectedGroup.setUsePinterest(enabled);
        } else {
            selectedGroup.setUseGooglePlus(enabled);
        }
        addChannelsAdapter.updateChannelsState(this);
        BroadcastSender.redrawHeaderBar(this);
    }

    private AdapterView.OnItemClickListener onChannelClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Counts come from the stored accounts of the group and limits from the organization's
            // billing plan. The total limit is checked before the per-network one.
            ChannelItem item = (ChannelItem) addChannelsAdapter.getItem(position);
            MitoEngine engine = MitoEngine.getInstance(getInstance());
            String kind = item.getKind();
            final MitoPlugin mitoPlugin = engine.getPluginByKind(kind);

            ObvaraPlan plan = selectedGroup.getOrganization().getBillingPlan();
            int maxChannels = plan.getMaxAccounts();
            int maxChannelsPerNetwork = plan.getMaxAccountsPerNetwork();
            final String groupID = selectedGroup.getGroupID();
            int countConnectedChannels = socialAccountsDAO.getGroupChannelsCount(groupID);
            int countConnectedChannelsPerNetwork = socialAccountsDAO.getGroupChannelsCountByKind(groupID, kind);

            // Example: a plan allowing 5 accounts with 5 already in the group blocks adding, and
            // no login starts. The group owner is offered an upgrade that opens the subscription
            // purchase screen, and others are told to contact their admin.
            if (countConnectedChannels >= maxChannels) {
                // plan not allows to add more accounts.
                if (selectedGroup.itsMine()) {
                    DialogUtils.showDialogOk(AddChannelActivity.this, getString(R.string.plan_limit_reached), getString(R.string.plan_channel_limit_reached), R.string.upgrade_your_account, new DialogUtils.OnOkClickListener() {

                        @Override
                        public void onOnClickDialog() {
                            AuthenticationManagerFactory.getAuthenticationManager(AddChannelActivity.this).startBuySubscriptionActivity(AddChannelActivity.this);
                            MitoAnimationHelper.slideInFromBottom(AddChannelActivity.this);
                        }
                    }, true);
                } else {
                    DialogUtils.showDialogOk(AddChannelActivity.this, getString(R.string.plan_limit_reached), getString(R.string.contact_admin), R.string.done, new DialogUtils.OnOkClickListener() {

                        @Override
                        public void onOnClickDialog() {

                        }
                    }, true);
                }
            } else if (countConnectedChannelsPerNetwork >= maxChannelsPerNetwork) {
                // plan not allows to add more accounts of this network.
                DialogUtils.showDialogCancelDone(AddChannelActivity.this, getString(R.string.plan_limit_exceeded), getString(R.string.max_accounts_per_network_reached, mitoPlugin.getNetworkName()), R.string.continue_label, R.string.cancel, new DialogUtils.OnDoneClickListener() {

                    @Override
                    public void onClickDoneDialog() {
                        // Continue starts the login despite the per-network limit, and Cancel does
                        // nothing. Example: with 2 allowed per network and 2 of this network
                        // connected, the warning shows, but Continue still opens the login.
                        mitoPlugin.login(getInstance(), REQUEST_CREATE_ACCOUNT, groupID);

                    }
                }, new DialogUtils.OnCancelClickListener() {

                    @Override
                    public void onClickCancelDialog() {

                    }
                });

            } else {
                // Within both limits the login starts directly, and its result returns under
                // REQUEST_CREATE_ACCOUNT.
                mitoPlugin.login(AddChannelActivity.this, REQUEST_CREATE_ACCOUNT, groupID);
            }
        }
    };

    private boolean hasPreferencesToPush() {
        boolean currentGpState = turnOnGooglePlusSwitch.isChecked();
        boolean currentPiState = turnOnPinterestSwitch.isChecked();

        // True if either switch differs from its starting state; a switch turned on and then back
        // off counts as unchanged.
        return initialGpState != currentGpState || initialPiState != currentPiState;
    }

    @Override
    public void onBackPressed() {
        // The base class handles back first; the preference push and the slide animation follow
        // it.
        super.onBackPressed();
        if (hasPreferencesToPush()) {
            GroupPreferencesManager groupPreferencesManager = new GroupPreferencesManager(this, selectedGroup);
            groupPreferencesManager.pushUserPreferences();
        }
        MitoAnimationHelper.slideOutFromTop(this);
    }

    @Override
    public Loader<HttpResponse> onCreateLoader(int id, Bundle args) {
        // Every loader id gets an HttpLoader built from its args; only the result handling tells
        // ids apart.
        return new HttpLoader(this, args);
    }

    @Override
    public void onLoadFinished(Loader<HttpResponse> loader, HttpResponse response) {
        // Only LOGOUT responses are examined. For HTTP 200, a false result field or an unparsable
        // body is logged to Crashlytics, and any other status is ignored.
        if (loader.getId() == SocialAccount.Loaders.LOGOUT.ordinal()) {
            if (response.getCode() == 200) {

                try {
                    JSONObject data = new JSONObject(response.getData());
                    boolean result = data.getBoolean("result");
                    if (!result) {
                        Crashlytics.getInstance().core.log("Logout failed: " + data);
                    }
                } catch (JSONException e) {
                    Crashlytics.getInstance().core.logException(e);
                }

            }
        }
    }

    @Override
    public void onLoaderReset(Loader<HttpResponse> loader) {

    }


}
