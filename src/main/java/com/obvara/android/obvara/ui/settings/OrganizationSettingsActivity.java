/*
 * Backs the settings screen for an organization's default group, which is the group whose
 * preferences this screen reads and edits. onCreate builds a reorderable channel list and calls
 * reloadFromDB, which picks the group and fills the switches, photo quality, post-button
 * checkboxes and user details from stored data. loadUserInformation then starts a loader for a
 * user-information request, and its response is stored off the UI path before reloadFromDB runs
 * again. Toggles and checkboxes write straight into selectedGroup, while baseline values are
 * snapshotted on each load. On back, those baselines are compared with the current controls, and
 * group preferences are pushed only when something differs.
 */
package com.obvara.android.obvara.ui.settings;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.view.ActionMode;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.apptentive.android.sdk.Apptentive;
import com.crashlytics.android.Crashlytics;
import com.obvara.android.obvara.MitoActionBarActivity;
import com.obvara.android.obvara.MitoEngine;
import com.obvara.android.obvara.R;
import com.obvara.android.obvara.UserProfileManager;
import com.obvara.android.obvara.api.RequestsHelper;
import com.obvara.android.obvara.api.services.PushAccountsOrderWs;
import com.obvara.android.obvara.authentication.AuthenticationManager;
import com.obvara.android.obvara.authentication.AuthenticationManagerFactory;
import com.obvara.android.obvara.authentication.BasicAuthenticationManager;
import com.obvara.android.obvara.dao.GroupsDAO;
import com.obvara.android.obvara.helpers.AppHelper;
import com.obvara.android.obvara.helpers.BroadcastSender;
import com.obvara.android.obvara.helpers.ObvaraAsyncTask;
import com.obvara.android.obvara.helpers.GroupPreferencesManager;
import com.obvara.android.obvara.helpers.UserResponseManager;
import com.obvara.android.obvara.http.HttpLoader;
import com.obvara.android.obvara.http.HttpResponse;
import com.obvara.android.obvara.model.Group;
import com.obvara.android.obvara.model.Organization;
import com.obvara.android.obvara.model.socialaccounts.PagesAccount;
import com.obvara.android.obvara.model.socialaccounts.SocialAccount;
import com.obvara.android.obvara.model.socialaccounts.SocialAccountIdentifier;
import com.obvara.android.obvara.plugins.MitoPlugin;
import com.obvara.android.obvara.profile.Profile;
import com.obvara.android.obvara.ui.AboutActivity;
import com.obvara.android.obvara.ui.MitoAnimationHelper;
import com.obvara.android.obvara.ui.adapter.SettingsItem;
import com.obvara.android.obvara.ui.settings.photos.PhotoSettings;
import com.obvara.android.obvara.ui.settings.user.account.UserAccountSettingsActivity;
import com.obvara.android.obvara.ui.tour.TourActivity;
import com.obvara.android.obvara.util.OnTaskCompletedListener;
import com.obvara.android.obvara.util.ViewUtils;
import com.obvara.android.obvara.widgets.android.LockableScrollVIew;
import com.obvara.android.obvara.widgets.android.SwappableListView;
import com.obvara.android.obvara.widgets.swaplist.EVPSwapController;
import com.onesignal.OneSignal;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own loader callback for the user-information request, so onCreateLoader,
 * onLoadFinished and onLoaderReset all receive the loader started in loadUserInformation.
 */
public class OrganizationSettingsActivity extends MitoActionBarActivity implements LoaderManager.LoaderCallbacks<HttpResponse> {

    //*****************************************************************************/
    //                  CONSTANTS
    //*****************************************************************************/
    //region Constants

    public static final int TO_USER_SETTINGS = 2;
    /**
     * Both request codes are matched in onActivityResult, so they must stay distinct from each
     * other and from any other code this activity starts for a result.
     */
    public static final int SELECT_PHOTO_QUALITY_CODE = 3;

    //*****************************************************************************/
    //                  INTERFACES
    //*****************************************************************************/
    //region Interfaces

    public interface OnClickSettingsListener {
        void onClickMenuButton();
    }

    //*****************************************************************************/
    //                  ENUMS
    //*****************************************************************************/
    //region Enums

    public enum Loaders {
        /**
         * Its ordinal, 0, is the loader id, used both when restarting the loader and when matching
         * the finished loader in onLoadFinished.
         */
        LOAD_USER_INFORMATION
    }

    //*****************************************************************************/
    //                  FIELDS
    //*****************************************************************************/
    //region Fields

    private Group selectedGroup;
    /**
     * These three switches stay null until setupSwitches runs inside reloadFromDB or
     * onActivityResult, and setSwitchesState and hasPreferencesToPush require them to be set.
     */
    private Switch urlShorteningSwitch;
    private Switch twitterShortenerSwitch;
    private Switch allowNotificationsSwitch;
    /**
     * Captured in setInitialValues together with the other baselines below.
     */
    private boolean initialAllowNotifications;
    /**
     * Set by setupOrganizationsLabel, which must run before setupUserAccountInformation reads it
     * to decide whether the channels title gets the organization name.
     */
    private boolean showOrganizationsLabel;
    /**
     * Lets onResume skip the first resume, because onCreate has just done the full reload.
     */
    private boolean firstTime = true;
    private LockableScrollVIew lockableScrollVIew;
    private ListView listView;
    private SettingsAccountsAdapter channelsAdapter;
    private EVPSwapController evpSwapController;
    /**
     * True while the reorder action mode is active, and settingsClickListener ignores taps while
     * it holds.
     */
    private boolean editMode;
    /**
     * Baselines from the last load of selectedGroup, which hasPreferencesToPush compares against
     * the live controls when the user leaves.
     */
    float initialPhotoQuality;
    boolean initialUrlShortener;
    boolean initialTwTextShortener;
    boolean initialGPState;
    boolean initialPIState;
    /**
     * Baseline post-button action, compared as a string with the action derived from the
     * checkboxes.
     */
    private String initialPostButtonAction;
    /**
     * Looked up lazily in loadPhotoQuality, so updatePhotoQuality shows nothing until
     * loadPhotoQuality has run once.
     */
    private TextView photoQualityTextView;

    //endregion

    //*****************************************************************************/
    //                  DATA SOURCE
    //*****************************************************************************/
    //region Data source

    public AdapterView.OnItemClickListener settingsClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

            // It should be ignored when is in edit mode.
            if (editMode)
                return;

            // The list position indexes the adapter directly, and each item wraps the
            // SocialAccount whose kind selects the plugin.
            SettingsItem selectedItem = (SettingsItem) channelsAdapter.getItem(position);
            SocialAccount socialAccount = selectedItem.getSocialAccount();
            String selectedItemKind = socialAccount.getKind();

            // A page row is not opened itself; the code finds the account of the page's parent
            // plugin and opens that account's change-page screen.
            if (socialAccount.isAPage()) {

                // Get parent plugin.
                MitoPlugin parentPlugin = MitoEngine.getInstance(OrganizationSettingsActivity.this).getPluginByKind(selectedItemKind).getParentPlugin();
                // Get the real PagesAccount to run the startActivity.
                for (SettingsItem settingsItem : channelsAdapter.getAccountsList()) {

                    SocialAccount temp = settingsItem.getSocialAccount();
                    String tempKind = settingsItem.getKind();

                    // The owning row is the one whose kind equals the parent plugin's kind and
                    // whose account id equals the page's id. If no row matches, the loop ends and
                    // the tap does nothing.
                    if (parentPlugin.kind().equals(tempKind) &&
                            temp.getId().equals(socialAccount.getId())) {

                        // Now we have the parent SocialAccount
                        PagesAccount account = (PagesAccount) temp;

                        // We should simulate an activity to be start.
                        Intent intent = new Intent();
                        intent.setClass(OrganizationSettingsActivity.this, account.getChangePageActivityClass());
                        // The account is passed as an identifier extra under "account_identifier"
                        // instead of the object itself, so the started screen has to resolve it
                        // again.
                        SocialAccountIdentifier accountIdentifier = SocialAccountIdentifier.buildFromSocialAccount(account);
                        intent.putExtra("account_identifier", accountIdentifier);
                        startActivity(intent);
                        MitoAnimationHelper.slideIn(getInstance());
                        return;

                    }
                }

            } else {
                // Any other row handles its own click.
                selectedItem.onClick(v);
            }

        }
    };

    //endregion

    //*****************************************************************************/
    //                  OVERRIDE: Life Cycle
    //*****************************************************************************/
    @Override
    public void onSupportActionModeStarted(ActionMode mode) {
        // Set before delegating so that taps arriving while reordering are already blocked.
        editMode = true;
        super.onSupportActionModeStarted(mode);
    }

    @Override
    public void onSupportActionModeFinished(ActionMode mode) {
        // Clearing the flag re-enables row taps once reordering ends.
        editMode = false;
        super.onSupportActionModeFinished(mode);
    }


    //*****************************************************************************/
    //                  OVERRIDE: Loader callbacks
    //*****************************************************************************/
    @Override
    public Loader<HttpResponse> onCreateLoader(int id, final Bundle params) {

        // A loader is built only when the bundle carries a request URI, as the one from
        // RequestsHelper does; otherwise null is returned and no request runs.
        if (params != null && params.containsKey("com.obvara.android.arg.uri")) {
            HttpLoader httpLoader = new HttpLoader(OrganizationSettingsActivity.this, params);
            httpLoader.setLoadingEnabled(false);
            // The indicator shown here is hidden in onLoadFinished, either after the stored data
            // is reloaded or immediately on a non-200 code.
            activityIndicator.show();

            return httpLoader;
        } else {
            return null;
        }

    }

    @Override
    public void onLoadFinished(Loader<HttpResponse> loader, final HttpResponse loaderResponse) {
        // Only HTTP 200 is treated as success; any other code just hides the indicator and leaves
        // the current views as they are.
        if (loaderResponse.getCode() == 200) {
            if (loader.getId() == Loaders.LOAD_USER_INFORMATION.ordinal()) {
                // Parsing and storing run in doInBackground, and onCompleted then calls
                // reloadFromDB, so the views are rebuilt from the freshly stored data before the
                // indicator is hidden.
                new ObvaraAsyncTask<Void>(this, new OnTaskCompletedListener() {
                    @Override
                    public <Void> void onCompleted(Void value) {
                        // Now we have the user data, here we should update the view.
                        reloadFromDB();
                        activityIndicator.hide();
                    }
                }) {
                    @Override
                    protected Void doInBackground(Void... params) {

                        // Parse and store in the DB.
                        UserResponseManager responseManager = UserResponseManager.getInstance(OrganizationSettingsActivity.this);
                        // The handler receives the raw response data and is responsible for
                        // writing it to the database that reloadFromDB reads.
                        responseManager.handleObvaraUserInformationResponse(loaderResponse.getData());

                        return null;
                    }
                }.execute();
            }
        } else {
            activityIndicator.hide();
        }

    }

    /**
     * Nothing from the loader's result is kept in fields, so there is nothing to release here.
     */
    @Override
    public void onLoaderReset(Loader<HttpResponse> loader) {

    }

    //*****************************************************************************/
    //                  OVERRIDE: Base methods
    //*****************************************************************************/
    //region Base methods

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings);

        // These click listeners are fields, so they read selectedGroup at click time and not when
        // they are attached.
        findViewById(R.id.obvaraUserSettings).setOnClickListener(touserAccountSettings);
        findViewById(R.id.addChannel).setOnClickListener(addChannelListener);

        // The list must be set up first, because reloadFromDB fills channelsAdapter and measures
        // listView. loadUserInformation comes after, so stored data shows at once while fresh data
        // is fetched.
        this.setupChannelsList();
        this.reloadFromDB();
        this.loadUserInformation();
        this.setupVersionName();

    }

    /**
     * Builds the version label from the package's versionName and a string resource.
     */
    private void setupVersionName() {
        TextView textView = (TextView) findViewById(R.id.desc_appversion);
        String versionName = "";

        // If package lookup fails, the exception is logged and reported, and versionName stays
        // empty instead of aborting onCreate.
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("OBVARA ANDROID ", "Caught Exception", e);
            Crashlytics.getInstance().core.logException(e);
        }

        // With versionName "3.2" and a date string "May", the label reads "3.2 (May)". On lookup
        // failure it reads " (May)".
        textView.setText(versionName + " (" + getString(R.string.app_version_date) + ")");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On later resumes the channel list and user details are rebuilt, so changes made on
        // screens opened from here appear on return. The list height is then recomputed for the
        // new row count.
        if (!firstTime) {
            channelsAdapter.createChannelsFromOrganization(selectedGroup.getOrganizationID());
            this.setupUserAccountInformation();
            ViewUtils.setListViewHeightBasedOnChildren(listView);
        }

        firstTime = false;
    }

    /**
     * Counts default groups in which the user can both post and change group preferences.
     */
    private void setupOrganizationsLabel(GroupsDAO groupsDAO) {

        int organizationsCouldBeReachedResult = 0;
        List<Group> defaultGroups = groupsDAO.getAllDefaultGroups();
        for (Group defaultGroup : defaultGroups) {
            if (defaultGroup.canPost() &&
                    defaultGroup.canChangeGroupPreferences())
                organizationsCouldBeReachedResult++;
        }

        // The organization suffix is shown only when at least two groups qualify. For example, 2
        // qualifying groups give true, while 1 or 0 give false.
        showOrganizationsLabel = organizationsCouldBeReachedResult > 1;

    }

    /**
     * Full refresh from stored data, used on create and after user information is stored. The
     * order matters because every later step reads selectedGroup.
     */
    private void reloadFromDB() {

        // setCurrentGroup also returns the DAO so setupOrganizationsLabel can reuse it.
        GroupsDAO groupsDAO = this.setCurrentGroup();

        // setupSwitches looks up the switches and snapshots baselines, and it must precede
        // setSwitchesState, which uses those fields.
        this.setupSwitches();
        this.setSwitchesState();

        // fillBottomView must run before updatePhotoQuality, because it is where
        // photoQualityTextView is first found.
        this.fillBottomView();
        this.updatePhotoQuality();

        // Update views from DB.
        channelsAdapter.createChannelsFromOrganization(selectedGroup.getOrganizationID());
        // Method to check the organizations.
        this.setupOrganizationsLabel(groupsDAO);
        // Runs after setupOrganizationsLabel so the channels title uses the freshly computed flag.
        this.setupUserAccountInformation();

        // The list lives inside a scroll view, so its height is set from its children after the
        // adapter is refilled.
        ViewUtils.setListViewHeightBasedOnChildren(listView);

        // Send broadcasts to refresh the drawer avatars and the default fragment.
        BroadcastSender.redrawDrawerAvatars(this);
        // The two broadcasts let other screens refresh their avatars and default fragment from the
        // same stored data.
        BroadcastSender.updateDefaultFragment(this);

    }

    /**
     * Chooses the group to edit. The current profile's group is used only when it is a default
     * group in which the user can post and change preferences; otherwise the first of the user's
     * own default groups is used.
     */
    private GroupsDAO setCurrentGroup() {
        GroupsDAO groupsDAO = new GroupsDAO(this);
        Profile currentProfile = UserProfileManager.getInstance(this).getCurrentProfile();
        if (currentProfile != null) {
            Group profileGroup = currentProfile.getGroup();
            boolean notReadOnly = profileGroup.canPost();
            boolean preferencesCanBeUpdated = profileGroup.canChangeGroupPreferences();
            // All three conditions must hold. A read-only group or one with locked preferences
            // falls back even if it is a default group.
            boolean canContinue = profileGroup.isADefaultGroup() && preferencesCanBeUpdated && notReadOnly;
            if (canContinue) {
                this.selectedGroup = profileGroup;
            } else {
                // The current profile group can't be edited, fall back to the first own default group.
                this.selectedGroup = (Group) groupsDAO.getOwnDefaultGroups().get(0);
            }

            // finish() is requested when no group was chosen, and the method still returns the DAO
            // to its caller.
            if (this.selectedGroup == null)
                finish();
        }
        return groupsDAO;
    }

    //endregion

    //*****************************************************************************/
    //                  SCREEN NAME
    //*****************************************************************************/
    //region Screen name

    /* get the screen name of this activity */
    @Override
    public String getScreenName() {
        // Fixed name this activity reports as its screen name.
        return "settings";
    }

    //endregion

    //*****************************************************************************/
    //                  PUBLIC: Exposed methods
    //*****************************************************************************/
    //region Exposed methods

    public void loadUserInformation() {
        // Builds the user-information request from the stored user id and access token.
        AuthenticationManager authManager = AuthenticationManagerFactory.getAuthenticationManager(this);
        String uid = authManager.getUserID();
        Bundle params = RequestsHelper.getUserInformationRequest(uid, authManager.getAccessToken());
        // restartLoader drops any existing loader with the same id, so each call issues a new
        // request instead of redelivering an earlier result.
        getSupportLoaderManager().restartLoader(Loaders.LOAD_USER_INFORMATION.ordinal(), params, this);
    }

    //endregion

    //*****************************************************************************/
    //                  PRIVATE: Channels list
    //*****************************************************************************/
    //region Channels list

    private void setupChannelsList() {
        // Builds the channel list in code and puts it inside the layout's channelsList container.
        ViewGroup channelsContainer = (ViewGroup) findViewById(R.id.channelsList);
        lockableScrollVIew = (LockableScrollVIew) findViewById(R.id.lockableScrollView);
        channelsAdapter = new SettingsAccountsAdapter(this);
        View editAction = findViewById(R.id.editAction);

        SwappableListView swappableListView = new SwappableListView(this);
        // The same instance is kept both as listView and as the swap target, so height, adapter
        // and click settings apply to the view that gets reordered.
        listView = swappableListView;

        ((SwappableListView) listView).setListViewList(channelsAdapter.getAccountsList());

        // The swap controller ties together the list, the adapter and the lockable scroll view,
        // and it is also the action-mode callback started by the edit action.
        evpSwapController = new EVPSwapController(this, swappableListView, channelsAdapter, lockableScrollVIew);
        evpSwapController.setHeaderView(findViewById(R.id.header));

        // Set the listener to enable the animations.
        editAction.setOnClickListener(onEditActionListener);

        // The list is added to the container before its adapter is set; rows appear once
        // setAdapter runs below.
        channelsContainer.addView(listView);

        listView.setOnItemClickListener(settingsClickListener);
        listView.setVerticalScrollBarEnabled(false);
        listView.setDivider(null);
        // The adapter is empty here, and reloadFromDB fills it with the selected organization's
        // channels.
        listView.setAdapter(channelsAdapter);
        listView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
    }

    //endregion

    //*****************************************************************************/
    //                  PRIVATE: Bottom view
    //*****************************************************************************/
    //region Bottom view

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Routes results from the two screens this activity starts with request codes.
        switch (requestCode) {
            case SELECT_PHOTO_QUALITY_CODE: {
                if (resultCode == RESULT_OK) {
                    // If the result has no quality extra, the group's current key is the fallback,
                    // so the value is left unchanged.
                    int selectedQuality = data.getIntExtra(PhotoSettings.QUALITY_EXTRA, (int) selectedGroup.getPhotoQualityKey());
                    selectedGroup.setPhotoQualityKey(selectedQuality);
                    this.updatePhotoQuality();
                }
            }
            break;
            case TO_USER_SETTINGS: {
                // The chosen organization's default group replaces selectedGroup, and the controls
                // are rebuilt for it. That includes setupSwitches, which resets every baseline to
                // the new group.
                String organizationID = data.getStringExtra("selectedOrganization");
                GroupsDAO groupsDAO = new GroupsDAO(this);
                selectedGroup = groupsDAO.getDefaultGroup(organizationID);
                this.setupSwitches();
                this.setSwitchesState();
                this.fillBottomView();
                this.updatePhotoQuality();
            }
            break;
        }
    }

    /**
     * Wires the photo-quality row, the post-button checkboxes and the four link rows, all for the
     * current selectedGroup.
     */
    private void fillBottomView() {

        // Add all the content in the bottom view
        loadPhotoQuality();
        loadPostButtonSetup();
        ((TextView) findViewById(R.id.desc_whats_new)).setOnClickListener(onWhatsNewClickListener);
        ((TextView) findViewById(R.id.descMessageCenterTv)).setOnClickListener(onShowMessageCenterClickListener);
        ((TextView) findViewById(R.id.desc_about)).setOnClickListener(onAboutClickListener);
        ((TextView) findViewById(R.id.descRateUsTv)).setOnClickListener(onRateUsClickListener);

    }

    /**
     * The photo row passes the organization id and waits for a result with
     * SELECT_PHOTO_QUALITY_CODE, which onActivityResult handles.
     */
    private void loadPhotoQuality() {
        RelativeLayout photo_upload_settings = (RelativeLayout) findViewById(R.id.photo_upload_settings);
        photo_upload_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent photoQualityIntent = new Intent(getInstance(), PhotoSettings.class);
                photoQualityIntent.putExtra("selectedOrganization", selectedGroup.getOrganizationID());
                getInstance().startActivityForResult(photoQualityIntent, SELECT_PHOTO_QUALITY_CODE);
                MitoAnimationHelper.slideIn(getInstance());
            }
        });
        // Baseline for the photo-quality check done on back.
        initialPhotoQuality = selectedGroup.getPhotoQualityKey();

        // Looked up only once; later calls reuse the same view.
        if (photoQualityTextView == null)
            photoQualityTextView = (TextView) findViewById(R.id.photos_quality_text);
    }

    /**
     * Converts the group's quality key to display text through PhotoSettings and sets it only if
     * the text view has been found.
     */
    private void updatePhotoQuality() {
        // Setup the photo quality.
        String photoQualityStr = PhotoSettings.PhotoQuality.getTextForQualityInMP(this, selectedGroup.getPhotoQualityKey());
        // Update photo quality text.
        if (photoQualityTextView != null)
            photoQualityTextView.setText(photoQualityStr);
    }

    /**
     * Four checkboxes that act as one exclusive choice of post-button default action.
     */
    private CheckBox askCheckBox, noneCheckBox, postCheckBox, scheduleCheckBox;

    /**
     * Checks exactly one box from the group's stored action, then attaches the listeners, so
     * setting the starting state writes nothing back.
     */
    private void loadPostButtonSetup() {

        askCheckBox = (CheckBox) findViewById(R.id.post_button_setup_ask);
        noneCheckBox = (CheckBox) findViewById(R.id.post_button_setup_none);
        postCheckBox = (CheckBox) findViewById(R.id.post_button_setup_post);
        scheduleCheckBox = (CheckBox) findViewById(R.id.post_button_setup_schedule);

        String defaultAction = selectedGroup.getPostButtonDefaultAction();
        // A string switch throws NullPointerException on null, so the stored action must be
        // non-null. Unknown values such as an empty string fall to the default branch and check
        // "ask".
        switch (defaultAction) {
            case "ask":
                askCheckBox.setChecked(true);
                noneCheckBox.setChecked(false);
                postCheckBox.setChecked(false);
                scheduleCheckBox.setChecked(false);
                break;
            case "none":
                askCheckBox.setChecked(false);
                noneCheckBox.setChecked(true);
                postCheckBox.setChecked(false);
                scheduleCheckBox.setChecked(false);
                break;
            case "post":
                askCheckBox.setChecked(false);
                noneCheckBox.setChecked(false);
                postCheckBox.setChecked(true);
                scheduleCheckBox.setChecked(false);
                break;
            case "schedule":
                askCheckBox.setChecked(false);
                noneCheckBox.setChecked(false);
                postCheckBox.setChecked(false);
                scheduleCheckBox.setChecked(true);
                break;
            default:
                askCheckBox.setChecked(true);
                noneCheckBox.setChecked(false);
                postCheckBox.setChecked(false);
                scheduleCheckBox.setChecked(false);
                break;
        }

        // Add the listeners.

        askCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Each listener below follows the same pattern to keep exactly one box checked.
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Disabled boxes are ignored, which stops the other boxes' listeners from reacting
                // while this one clears them.
                if (!askCheckBox.isEnabled())
                    return;
                // The other boxes are disabled before being unchecked so that their own listeners
                // return early. They are re-enabled afterwards so the user can pick them.
                noneCheckBox.setEnabled(false);
                postCheckBox.setEnabled(false);
                scheduleCheckBox.setEnabled(false);
                noneCheckBox.setChecked(false);
                postCheckBox.setChecked(false);
                scheduleCheckBox.setChecked(false);
                noneCheckBox.setEnabled(true);
                postCheckBox.setEnabled(true);
                scheduleCheckBox.setEnabled(true);
                // If the user unchecks "ask", isChecked is false, and this call re-checks it. The
                // resulting nested callback runs with isChecked true and stores "ask", so tapping
                // a checked box leaves it checked.
                askCheckBox.setChecked(true);

                // The action is written only on the checked pass, and that value is what
                // hasPreferencesToPush later compares.
                if (isChecked)
                    selectedGroup.setPostButtonDefaultAction("ask");
            }
        });

        noneCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same guard as for "ask".
                if (!noneCheckBox.isEnabled())
                    return;
                askCheckBox.setEnabled(false);
                postCheckBox.setEnabled(false);
                scheduleCheckBox.setEnabled(false);
                askCheckBox.setChecked(false);
                postCheckBox.setChecked(false);
                scheduleCheckBox.setChecked(false);
                askCheckBox.setEnabled(true);
                postCheckBox.setEnabled(true);
                scheduleCheckBox.setEnabled(true);
                noneCheckBox.setChecked(true);

                if (isChecked)
                    selectedGroup.setPostButtonDefaultAction("none");

            }
        });

        // Same exclusive-choice pattern, storing "post".
        postCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!postCheckBox.isEnabled())
                    return;
                askCheckBox.setEnabled(false);
                noneCheckBox.setEnabled(false);
                scheduleCheckBox.setEnabled(false);
                askCheckBox.setChecked(false);
                noneCheckBox.setChecked(false);
                scheduleCheckBox.setChecked(false);
                askCheckBox.setEnabled(true);
                noneCheckBox.setEnabled(true);
                scheduleCheckBox.setEnabled(true);
                postCheckBox.setChecked(true);

                if (isChecked)
                    selectedGroup.setPostButtonDefaultAction("post");
            }
        });

        // Same exclusive-choice pattern, storing "schedule".
        scheduleCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!scheduleCheckBox.isEnabled())
                    return;
                askCheckBox.setEnabled(false);
                noneCheckBox.setEnabled(false);
                postCheckBox.setEnabled(false);
                askCheckBox.setChecked(false);
                noneCheckBox.setChecked(false);
                postCheckBox.setChecked(false);
                askCheckBox.setEnabled(true);
                noneCheckBox.setEnabled(true);
                postCheckBox.setEnabled(true);
                scheduleCheckBox.setChecked(true);

                if (isChecked)
                    selectedGroup.setPostButtonDefaultAction("schedule");
            }
        });
    }

    //endregion

    //*****************************************************************************/
    //                  PRIVATE: Switches setup
    //*****************************************************************************/
    //region Switches setup

    private void setupSwitches() {
        // Looks up the three switches and resets the baselines for the current selectedGroup.
        this.urlShorteningSwitch = (Switch) this.findViewById(R.id.url_shortening_switch);
        this.twitterShortenerSwitch = (Switch) this.findViewById(R.id.twitter_shortener_switch);
        this.allowNotificationsSwitch = (Switch) this.findViewById(R.id.allow_notifications_switch);
        setInitialValues();

    }

    /**
     * Snapshots the group's settings and the app-wide notification flag, so anything changed after
     * this point counts as a pending change.
     */
    private void setInitialValues() {
        this.initialUrlShortener = this.selectedGroup.isUseShortURLEnabled();
        this.initialTwTextShortener = this.selectedGroup.isLongTweetsEnabled();
        this.initialGPState = this.selectedGroup.isUsingGooglePlus();
        this.initialPIState = this.selectedGroup.isUsingPinterest();
        this.initialPostButtonAction = this.selectedGroup.getPostButtonDefaultAction();
        this.initialAllowNotifications = AppHelper.getInstance(this).allowNotifications();
    }

    /**
     * Shows the stored values and then attaches the listeners. On the first pass no listener is
     * attached yet, so showing the values writes nothing back.
     */
    private void setSwitchesState() {
        this.urlShorteningSwitch.setChecked(this.selectedGroup.isUseShortURLEnabled());
        this.twitterShortenerSwitch.setChecked(this.selectedGroup.isLongTweetsEnabled());
        this.allowNotificationsSwitch.setChecked(AppHelper.getInstance(this).allowNotifications());

        // The URL and long-tweet switches write into selectedGroup, while the notifications switch
        // writes an app-wide flag.
        this.urlShorteningSwitch.setOnCheckedChangeListener(this.onUrlShorteningCheckedListener);
        this.twitterShortenerSwitch.setOnCheckedChangeListener(this.onTwitterShortenerCheckedListener);
        this.allowNotificationsSwitch.setOnCheckedChangeListener(this.onAllowNotificationsCheckedListener);
    }

    //endregion

    //*****************************************************************************/
    //                  PRIVATE: Setup user information
    //*****************************************************************************/
    //region Setup user information

    private void setupUserAccountInformation() {

        // Fills the user's display name and email from the authentication manager's current user.
        BasicAuthenticationManager.User user = AuthenticationManagerFactory.getAuthenticationManager(getApplicationContext()).getUser();
        ((TextView) findViewById(R.id.obvaraUserDisplayNameTextView))
                .setText(user.getDisplayName());
        ((TextView) findViewById(R.id.obvaraUserEmailTextView))
                .setText(user.getEmail());

        // The title gets the organization name only when several organizations qualify, for
        // example "Channels - Acme". Otherwise the layout's own text stays.
        if (showOrganizationsLabel) {
            ((TextView) findViewById(R.id.channelsTitleTv)).setText(getString(R.string.channels)
                    + " - " + selectedGroup.getOrganizationName());
        }

    }

    //endregion

    //*****************************************************************************/
    //                  PRIVATE: Check is necessary to push the user values
    //*****************************************************************************/
    //region Check if will be push the user values

    private boolean hasPreferencesToPush() {
        // twitterShortenerSwitch is compared with initialTwTextShortener and urlShorteningSwitch
        // with initialUrlShortener, whatever the local names say.
        boolean isUrlShortenerSwitchEnabled = this.twitterShortenerSwitch.isChecked();
        boolean isTwitterShortenerSwitchEnabled = this.urlShorteningSwitch.isChecked();
        float selectedGroupQuality = selectedGroup.getPhotoQualityKey();

        // The action is derived from the boxes in order ask, post, schedule, and it stays "none"
        // when only "none" or no box is checked.
        String newPostButtonAction = "none";
        if (this.askCheckBox.isChecked())
            newPostButtonAction = "ask";
        else if (this.postCheckBox.isChecked())
            newPostButtonAction = "post";
        else if (this.scheduleCheckBox.isChecked())
            newPostButtonAction = "schedule";

        // True when photo quality, either shortener switch or the post-button action differs from
        // its baseline. The notification switch is not compared because its listener applies it
        // immediately.
        return this.initialPhotoQuality != selectedGroupQuality
                || this.initialTwTextShortener != isUrlShortenerSwitchEnabled
                || this.initialUrlShortener != isTwitterShortenerSwitchEnabled
                || !this.initialPostButtonAction.equals(newPostButtonAction);
    }

    //endregion

    //*****************************************************************************/
    //                  PRIVATE: Listeners
    //*****************************************************************************/
    //region Listeners

    private final CompoundButton.OnCheckedChangeListener onUrlShorteningCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Only updates the in-memory group; the change is pushed on back if it differs from
            // the baseline.
            selectedGroup.setUseShortURL(isChecked);
        }
    };

    private final CompoundButton.OnCheckedChangeListener onAllowNotificationsCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Applies immediately to both the OneSignal subscription and the locally stored flag,
            // without waiting for back.
            OneSignal.setSubscription(isChecked);
            AppHelper.getInstance(getApplicationContext()).setAllowNotifications(isChecked);
        }
    };

    private final CompoundButton.OnCheckedChangeListener onTwitterShortenerCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The Twitter switch maps to the group's long-tweets setting.
            selectedGroup.setLongTweets(isChecked);
        }
    };

    /**
     * Opens the add-channel screen for the selected organization. onResume rebuilds the channel
     * list on return.
     */
    private View.OnClickListener addChannelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent addChannelIntent = new Intent();
            addChannelIntent.putExtra("selectedOrganization", selectedGroup.getOrganizationID());
            addChannelIntent.setClass(getInstance(), AddChannelActivity.class);
            startActivity(addChannelIntent);
            MitoAnimationHelper.slideInFromBottom(getInstance());
        }
    };

    /**
     * Opens the user account screen with the organization id; its result returns through
     * TO_USER_SETTINGS.
     */
    private View.OnClickListener touserAccountSettings = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent actIntent = new Intent(getInstance(), UserAccountSettingsActivity.class);
            // Pass the selected organization.
            actIntent.putExtra("selectedOrganization", selectedGroup.getOrganizationID());
            startActivityForResult(actIntent, TO_USER_SETTINGS);
            MitoAnimationHelper.slideIn(getInstance());
        }
    };

    private View.OnClickListener onEditActionListener = new View.OnClickListener() {

        // Starts the action mode used to reorder the channels.
        @Override
        public void onClick(View v) {
            // The swap controller receives the action-mode callbacks, and
            // onSupportActionModeStarted and Finished toggle editMode around it.
            startSupportActionMode(evpSwapController);
        }
    };

    private View.OnClickListener onWhatsNewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The extra tells the tour screen that it was opened from settings.
            Intent intent = new Intent(getInstance(), TourActivity.class);
            intent.putExtra("extra_from_settings", true);
            startActivity(intent);
            MitoAnimationHelper.slideInFromBottom(getInstance());
        }
    };

    private View.OnClickListener onAboutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getInstance(), AboutActivity.class);
            startActivity(intent);
            MitoAnimationHelper.slideInFromBottom(getInstance());
        }
    };

    private View.OnClickListener onShowMessageCenterClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Build map with user information.
            HashMap<String, Object> customData = new HashMap<>();

            // Collects identifiers and billing-plan details for the message center, adding each
            // value only when it is non-null.
            try {

                AuthenticationManager authenticationManager = AuthenticationManagerFactory.getAuthenticationManager(getApplicationContext());
                customData.put("userId", authenticationManager.getUserID());
                customData.put("deviceId", authenticationManager.getDeviceId());
                Profile profile = UserProfileManager.getInstance(getApplicationContext()).getCurrentProfile();
                if (profile != null) {
                    String groupID = profile.getGroupID();
                    if (groupID != null)
                        customData.put("groupID", groupID);

                    String organizationID = profile.getOrganizationID();
                    if (organizationID != null)
                        customData.put("OrganizationID", organizationID);

                    // Billing details are read only when the profile has a group, the group has an
                    // organization and the organization has a plan.
                    if (profile.getGroup() != null && profile.getGroup().getOrganization() != null) {
                        Organization organization = profile.getGroup().getOrganization();
                        if (organization.getBillingPlan() != null) {
                            String planType = organization.getBillingPlan().getType();
                            String planID = organization.getBillingPlan().getId();
                            String planName = organization.getBillingPlan().getName();

                            if (planType != null)
                                customData.put("planType", planType);

                            if (planID != null)
                                customData.put("planID", planID);

                            if (planName != null)
                                customData.put("planName", planName);
                        }
                    }
                }

            } catch (Exception ex) {
                // Any failure while collecting data is reported, and finally still opens the
                // message center with whatever was gathered.
                Crashlytics.getInstance().core.logException(ex);
            } finally {
                // Open the message center and send the user information.
                Apptentive.showMessageCenter(getInstance(), customData);
            }
        }
    };


    private View.OnClickListener onRateUsClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The rating screen receives the vendor URL from a string resource.
            Intent intent = new Intent(getInstance(), RatingActivity.class);
            intent.putExtra("vendor_uri", getResources().getString(R.string.vendor_url));
            startActivity(intent);
        }
    };

    //endregion

    //*****************************************************************************/
    //                  PRIVATE: Update order fields
    //*****************************************************************************/
    //region Update account fields

    public void pushChannelsOrder() {

        // Sends the channel order as a JSON array with one object per adapter row, taken in the
        // list's current order.
        JSONArray orders = new JSONArray();

        for (SettingsItem accountInfo : channelsAdapter.getAccountsList()) {
            try {
                JSONObject order = new JSONObject();
                SocialAccount socialAccount = accountInfo.getSocialAccount();
                // putOpt skips a key whose value is null, so for example an account without a page
                // id produces no networkPageId field.
                order.putOpt("networkId", accountInfo.getKind());
                order.putOpt("networkUserId", socialAccount.getId());
                order.putOpt("networkPageId", socialAccount.getPageID());
                order.putOpt("order", accountInfo.getOrder());

                orders.put(order);

            } catch (JSONException e) {
                // A row that fails to serialize is left out, and the rest are still sent.
                e.printStackTrace();
            }
        }

        // The request bundle is built for the selected organization and group with the serialized
        // array as the body.
        Bundle params = PushAccountsOrderWs.buildOrderRequest(this.getApplicationContext(), this.selectedGroup.getOrganizationID(), this.selectedGroup.getGroupID(), orders.toString());

        // The request is handed to the PushAccountsOrderWs service only when a bundle was built.
        // The request URI goes in the intent data and the full bundle goes in the "params" extra.
        if (params != null) {
            Intent intent = new Intent(this.getApplicationContext(), PushAccountsOrderWs.class);
            intent.setData((Uri) params.getParcelable("com.obvara.android.arg.uri"));
            intent.putExtra("params", params);
            startService(intent);
        }

    }

    //endregion

    //*****************************************************************************/
    //                  LIFE CYCLE: SETTINGS
    //*****************************************************************************/
    //region Life cycle settings

    @Override
    public void onBackPressed() {
        // The back handling in the superclass runs first, and the preference check follows, using
        // selectedGroup as edited on this screen.
        super.onBackPressed();
        // Group preferences are pushed only when hasPreferencesToPush finds a difference from the
        // baselines.
        if (this.hasPreferencesToPush()) {
            GroupPreferencesManager prefManager = new GroupPreferencesManager(this, this.selectedGroup);
            prefManager.pushUserPreferences();
        }
        // Slide out with animation.
        MitoAnimationHelper.slideOutFromTop(this);
    }

    @Override
    protected void fromBackground() {
        // User information is requested again when the app comes back from the background, and
        // reloadFromDB refreshes the views once it is stored.
        super.fromBackground();
        this.loadUserInformation();
    }

    //endregion


}
