/*
 * The organization id arrives in the intent extra, is held in selectedOrganization and is written
 * into the result intent at start and after each list tap, so the caller gets the latest choice
 * whenever the activity ends. The keep-me-updated switch updates stored groups and starts
 * KeepMeUpdatedWS. Log out runs a request through the loader callbacks implemented here. When the
 * request finishes, local session, authentication, draft post and profile data are cleared, and
 * the welcome screen opens in a fresh task.
 */
package com.obvara.android.obvara.ui.settings.user.account;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.obvara.android.obvara.MitoActionBarActivity;
import com.obvara.android.obvara.R;
import com.obvara.android.obvara.UserProfileManager;
import com.obvara.android.obvara.api.RequestsHelper;
import com.obvara.android.obvara.api.services.KeepMeUpdatedWS;
import com.obvara.android.obvara.authentication.AuthenticationManager;
import com.obvara.android.obvara.authentication.AuthenticationManagerFactory;
import com.obvara.android.obvara.authentication.BasicAuthenticationManager;
import com.obvara.android.obvara.dao.GroupsDAO;
import com.obvara.android.obvara.dao.MitoBaseDAO;
import com.obvara.android.obvara.http.HttpLoader;
import com.obvara.android.obvara.http.HttpResponse;
import com.obvara.android.obvara.model.Group;
import com.obvara.android.obvara.post.PostObject;
import com.obvara.android.obvara.profile.Profile;
import com.obvara.android.obvara.ui.MitoAnimationHelper;
import com.obvara.android.obvara.ui.WelcomeActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's own account: name and e-mail, the organization whose settings are edited, change
 * password, the keep-me-updated switch and log out. The organization chosen is always returned
 * to the caller in the "selectedOrganization" extra.
 */
public class UserAccountSettingsActivity extends MitoActionBarActivity implements LoaderManager.LoaderCallbacks<HttpResponse> {

    /**
     * The only loader id used here; restartLoader with it replaces any earlier logout request on a
     * second tap.
     */
    private static final int LOGOUT_LOADER_ID = 1;

    /**
     * Kept parallel to the names shown in the list: row i is organizationGroups.get(i), which the
     * tap handler relies on.
     */
    private final List<Group> organizationGroups = new ArrayList<>();
    private String selectedOrganization;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_account_settings);

        selectedOrganization = getIntent().getStringExtra("selectedOrganization");
        // The result is set at once, so leaving without a tap returns the organization that came
        // in, null included.
        setOrganizationResult();

        // Assumes a signed-in user, since the returned user is used without a null check.
        BasicAuthenticationManager.User user = AuthenticationManagerFactory.getAuthenticationManager(getApplicationContext()).getUser();
        ((TextView) findViewById(R.id.user_account_name)).setText(user.getDisplayName());
        ((TextView) findViewById(R.id.user_account_email)).setText(user.getEmail());

        // setupKeepMeUpdated reads selectedOrganization, so it must run after that field is set
        // from the intent.
        setupOrganizations();
        setupKeepMeUpdated();

        findViewById(R.id.user_account_change_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getInstance(), ChangeYourPasswordActivity.class));
                MitoAnimationHelper.slideIn(getInstance());
            }
        });
        findViewById(R.id.user_account_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AuthenticationManager authManager = AuthenticationManagerFactory.getAuthenticationManager(getApplicationContext());
                // HttpLoader receives this bundle as the loader args in onCreateLoader.
                Bundle request = RequestsHelper.getLogoutRequestBundle(authManager.getAccessToken(), authManager.getUserID());
                getSupportLoaderManager().restartLoader(LOGOUT_LOADER_ID, request, UserAccountSettingsActivity.this);
            }
        });
    }

    private void setOrganizationResult() {
        setResult(RESULT_OK, new Intent().putExtra("selectedOrganization", selectedOrganization));
    }

    /**
     * Lists the organizations whose default group the user may post in and configure, the
     * current one checked; a tap makes that organization the one returned.
     */
    private void setupOrganizations() {
        List<String> names = new ArrayList<>();
        // Stays -1 when the incoming organization is not among the listed groups, and then no row
        // is checked.
        int checked = -1;
        for (Group group : new GroupsDAO(this).getAllDefaultGroups()) {
            if (group.canPost() && group.canChangeGroupPreferences()) {
                // If selectedOrganization is null, equals is false for every group, so no row is
                // checked.
                if (group.getOrganizationID().equals(selectedOrganization)) {
                    // Read before add, so it equals the index the group is about to take: the
                    // third qualifying group gets 2.
                    checked = organizationGroups.size();
                }
                organizationGroups.add(group);
                names.add(group.getOrganizationName());
            }
        }
        ListView listView = (ListView) findViewById(R.id.user_account_organizations);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, names));
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        if (checked >= 0) {
            listView.setItemChecked(checked, true);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedOrganization = organizationGroups.get(position).getOrganizationID();
                setOrganizationResult();
            }
        });
    }

    /**
     * The switch starts from the selected organization's default group. A change is stored on
     * the user's own default groups and sent to the server through KeepMeUpdatedWS.
     */
    private void setupKeepMeUpdated() {
        Switch keepMeUpdatedSwitch = (Switch) findViewById(R.id.user_account_keep_me_updated_switch);
        // The initial state comes only from the incoming organization's default group; picking
        // another organization later does not refresh the switch.
        keepMeUpdatedSwitch.setChecked(new GroupsDAO(this).getDefaultGroup(selectedOrganization).isKeepMeUpdatedEnabled());
        keepMeUpdatedSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Every one of the user's own default groups is updated, not only the selected
                // organization's.
                for (Group ownGroup : new GroupsDAO(getInstance()).getOwnDefaultGroups()) {
                    ownGroup.setKeepMeUpdated(isChecked);
                }
                // The new switch state chooses which request bundle to build.
                Bundle params = isChecked ? KeepMeUpdatedWS.buildUpdatesOnRequest(getApplicationContext())
                        : KeepMeUpdatedWS.buildUpdatesOffRequest(getApplicationContext());
                Intent intent = new Intent(getApplicationContext(), KeepMeUpdatedWS.class);
                // The service gets the request URI as the intent data and the whole bundle under
                // "params".
                intent.setData((Uri) params.getParcelable("com.obvara.android.arg.uri"));
                intent.putExtra("params", params);
                startService(intent);
            }
        });
    }

    @Override
    public Loader<HttpResponse> onCreateLoader(int id, Bundle args) {
        return new HttpLoader(this, args);
    }

    /**
     * Whatever the server answers, the session is cleared here the way a failed session check
     * does it, and the welcome screen starts a new task.
     */
    @Override
    public void onLoadFinished(Loader<HttpResponse> loader, HttpResponse data) {
        // Every step from here to the profile clearing runs whatever the response holds, even if
        // data is an error or null.
        new MitoBaseDAO(this).clearUserSessionData();
        AuthenticationManagerFactory.getAuthenticationManager(this).removeAllInformation();
        PostObject.getInstance(this).delete();
        UserProfileManager userProfileManager = UserProfileManager.getInstance(this);
        Profile cachedProfile = userProfileManager.getCurrentProfile();
        // Account preferences are cleared only when a profile is cached; the manager itself is
        // cleared either way.
        if (cachedProfile != null) {
            cachedProfile.clearAccountsPreferences();
        }
        userProfileManager.clear();

        Intent intent = new Intent(this, WelcomeActivity.class);
        // NEW_TASK together with CLEAR_TASK drops the whole back stack, so Back cannot return to
        // signed-in screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        MitoAnimationHelper.slideOut(this);
        // Also finishes the activities below this one in the same task.
        ActivityCompat.finishAffinity(this);
    }

    /**
     * No response data is held, so there is nothing to release.
     */
    @Override
    public void onLoaderReset(Loader<HttpResponse> loader) {
    }

    @Override
    public String getScreenName() {
        return "user_account_settings";
    }
}
