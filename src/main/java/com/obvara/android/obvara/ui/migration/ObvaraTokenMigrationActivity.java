/*
 * Runs a migration screen that lists seven social networks and lets the user sign in to each one
 * again so that sign-in data left by an older app version is replaced. Tapping an unmigrated row
 * starts the plugin's login, onActivityResult chains a login result into the plugin's settings
 * screen, and a settings result marks the network as migrated or not. refreshList rebuilds the
 * same two maps from plugin state whenever the activity starts or resumes, and the adapter draws
 * each row from them. Static helpers keep a "user migrated" flag in private preferences:
 * hasToMigrateAccounts reads it, onBackPressed sets it and clearMigratedFlag removes it.
 */
package com.obvara.android.obvara.ui.migration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvara.android.obvara.R;
import com.obvara.android.mito.MitoActionBarActivity;
import com.obvara.android.mito.MitoEngine;
import com.obvara.android.mito.plugins.MitoPlugin;
import com.obvara.android.mito.plugins.impl.dropbox.DropboxPlugin;
import com.obvara.android.mito.plugins.impl.facebook.FacebookPlugin;
import com.obvara.android.mito.plugins.impl.googleplus.GooglePlusPlugin;
import com.obvara.android.mito.plugins.impl.linkedin.LinkedInPlugin;
import com.obvara.android.mito.plugins.impl.pinterest.PinterestPlugin;
import com.obvara.android.mito.plugins.impl.tumblr.TumblrPlugin;
import com.obvara.android.mito.plugins.impl.twitter.TwitterPlugin;

import java.util.HashMap;

public class ObvaraTokenMigrationActivity extends MitoActionBarActivity {

    /**
     * Request code for the plugin login screen; its result makes onActivityResult open the
     * settings screen.
     */
    public static final int LOGIC_REQUEST_CODE = 1;
    /**
     * Request code for the plugin settings screen; its result decides whether a network is
     * recorded as migrated.
     */
    public static final int SETTINGS_REQUEST_CODE = 2;
    private static final String MIGRATION_PREFERENCES = "MIGRATION_PREFERENCES";
    private static final String USER_MIGRATED = "USER_MIGRATED";

    /**
     * Row order of the list: the adapter and the click listener both index this array by position,
     * so both stay in step when it is reordered.
     */
    private static final String[] NETWORKS = {"facebook", "twitter", "googleplus", "pinterest",
            "linkedin", "tumblr", "dropbox"};

    MitoEngine engine;
    /**
     * Network kind to migration state; a missing key is read as not migrated, and only true is
     * ever stored.
     */
    private HashMap<String, Boolean> migratedAccounts;
    /**
     * Network kind to the display name shown under a migrated row; set and removed together with
     * migratedAccounts.
     */
    private HashMap<String, String> accountsUserDisplayName;
    private NetworkMigrationAdapter listAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.obvara_token_migration);
        ListView migrationListView = (ListView) findViewById(R.id.networks_migration_listview);
        listAdapter = new NetworkMigrationAdapter();
        migrationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                // The position is used directly as an index into NETWORKS, which matches getItem
                // in the adapter.
                String network = NETWORKS[pos];
                MitoPlugin mitoPlugin = engine.getPluginByKind(NETWORKS[pos]);
                Boolean migrated = migratedAccounts.containsKey(network)
                        ? migratedAccounts.get(network) : Boolean.FALSE;
                // Already migrated rows ignore taps; otherwise the login result returns to
                // onActivityResult with LOGIC_REQUEST_CODE.
                if (Boolean.TRUE != migrated) {
                    mitoPlugin.login(ObvaraTokenMigrationActivity.this, LOGIC_REQUEST_CODE);
                }
            }
        });
        migrationListView.setAdapter(listAdapter);

        // The maps and engine are created after the listener is set because they are first read on
        // a click or in onStart, both of which come after onCreate.
        migratedAccounts = new HashMap<>();
        accountsUserDisplayName = new HashMap<>();
        engine = MitoEngine.getInstance(getApplicationContext());
    }

    @Override
    protected void onStart() {
        super.onStart();
        refreshList();
    }

    @Override
    public String getScreenName() {
        return "migration_assistant";
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        refreshList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Plugin state may have changed while the other screen was open, so the maps are rebuilt
        // before this result is applied.
        refreshList();
        if (resultCode == RESULT_OK && requestCode == LOGIC_REQUEST_CODE) {
            MitoPlugin plugin = engine.getPluginByKind(data.getStringExtra("KIND"));
            // The settings screen opens only while the plugin still reports no signed-in user; the
            // result returns with SETTINGS_REQUEST_CODE.
            if (!plugin.isLoggedIn()) {
                boolean fromLogin = false;
                // Only the tumblr plugin is told that the settings screen comes straight from a
                // login.
                if ("tumblr".equals(plugin.kind())) {
                    fromLogin = true;
                }
                String userId = data.getStringExtra("id");
                plugin.showSettingsWithActivityForPlugin(this, fromLogin, userId,
                        SETTINGS_REQUEST_CODE);
            }
        } else if (requestCode == SETTINGS_REQUEST_CODE && data != null
                && data.getStringExtra("KIND") != null) {
            String kind = data.getStringExtra("KIND");
            // A settings result of RESULT_OK records the network as migrated, with an empty name
            // if the plugin has none; any other result code clears its entry.
            if (resultCode == RESULT_OK) {
                MitoPlugin plugin = engine.getPluginByKind(kind);
                String displayName = plugin.getLoggedInUserDisplayName();
                if (displayName == null) {
                    displayName = "";
                }
                migratedAccounts.put(kind, true);
                accountsUserDisplayName.put(kind, displayName);
            } else {
                migratedAccounts.remove(kind);
                accountsUserDisplayName.remove(kind);
            }
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A network with old-version data is reset to unmigrated; otherwise it is marked migrated only
     * when the plugin is signed in and has a display name. A network matching neither case keeps
     * its current entry, so a mark set in onActivityResult survives.
     */
    private void refreshList() {
        for (String NETWORK : NETWORKS) {
            MitoPlugin p = engine.getPluginByKind(NETWORK);
            if (p.hasOldVersionUserInformation()) {
                migratedAccounts.remove(NETWORK);
                accountsUserDisplayName.remove(NETWORK);
            } else {
                String displayName = p.getLoggedInUserDisplayName();
                if (displayName != null && p.isLoggedIn()) {
                    migratedAccounts.put(NETWORK, true);
                    accountsUserDisplayName.put(NETWORK, displayName);
                }
            }
        }
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Only the seven kinds in NETWORKS have an image id; for them the plugin's default image
     * resource is loaded.
     */
    public Drawable getNetworkImage(String network) {
        int id = 0;
        switch (network) {
            case "facebook":
                id = FacebookPlugin.getPluginDefaultImageId();
                break;
            case "twitter":
                id = TwitterPlugin.getPluginDefaultImageId();
                break;
            case "googleplus":
                id = GooglePlusPlugin.getPluginDefaultImageId();
                break;
            case "pinterest":
                id = PinterestPlugin.getPluginDefaultImageId();
                break;
            case "tumblr":
                id = TumblrPlugin.getPluginDefaultImageId();
                break;
            case "linkedin":
                id = LinkedInPlugin.getPluginDefaultImageId();
                break;
            case "dropbox":
                id = DropboxPlugin.getPluginDefaultImageId();
                break;
            default:
                break;
        }
        return getResources().getDrawable(id);
    }

    /**
     * Maps a network kind to its label in the list, for example "googleplus" to "Google+"; any
     * other kind gives an empty string.
     */
    public String getNetworkName(String network) {
        return network.equals("facebook") ? "Facebook" : network.equals("twitter") ?
                "Twitter" : network.equals("googleplus") ? "Google+" :
                network.equals("pinterest") ? "Pinterest" : network.equals("tumblr") ?
                        "Tumblr" : network.equals("linkedin") ? "LinkedIn" : network.equals("dropbox") ?
                        "Dropbox" : "";
    }

    /**
     * Draws one row per entry of NETWORKS, reusing each row's view holder and reading migration
     * state from the activity's maps.
     */
    private class NetworkMigrationAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return NETWORKS.length;
        }

        @Override
        public Object getItem(int position) {
            return NETWORKS[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int pos, View view, ViewGroup viewGroup) {
            // A new row is inflated only when the list has no view to recycle; its child views are
            // looked up once and kept in the tag.
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) getInstance()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.obvara_token_migration_cell, viewGroup, false);
                NetworksHolder networkHolder = new NetworksHolder();
                networkHolder.networkImageView = (ImageView) view.findViewById(R.id.network_logo);
                networkHolder.networkNameTextView = (TextView)view.findViewById(R.id.network_name);
                networkHolder.userNameTextView = (TextView) view.findViewById(R.id.user_display_name);
                networkHolder.activateTextView = (TextView) view.findViewById(R.id.activate_textview);
                networkHolder.migratedImageView = (ImageView) view.findViewById(R.id.migrated_imageview);
                view.setTag(networkHolder);
            }
            NetworksHolder networkHolder = (NetworksHolder) view.getTag();
            String network = (String) getItem(pos);

            // A missing key counts as not migrated, so the unmigrated branch also covers networks
            // that were never touched.
            Boolean migrated;
            if (migratedAccounts.containsKey(network)) {
                migrated = migratedAccounts.get(network);
            } else {
                migrated = false;
            }
            String userName = getString(R.string.settings_not_logged_in);
            // Map values come from autoboxing true and this branch assigns the autoboxed false, so
            // comparing identity with Boolean.FALSE separates the two states.
            if (migrated == Boolean.FALSE) {
                networkHolder.migratedImageView.setVisibility(View.GONE);
                networkHolder.activateTextView.setVisibility(View.VISIBLE);
                MitoPlugin p = engine.getPluginByKind(network);
                // An unmigrated row shows the old version's user name when one exists and is not
                // empty, otherwise the "not logged in" text.
                if (p != null && p.hasOldVersionUserInformation()) {
                    String testName = p.getOldVersionUserDisplayName();
                    if (testName != null && testName.length() > 0) {
                        userName = testName;
                    }
                }
            } else {
                networkHolder.migratedImageView.setVisibility(View.VISIBLE);
                networkHolder.activateTextView.setVisibility(View.GONE);
                // A migrated row shows the stored display name, which is an empty string when the
                // plugin gave none.
                userName = accountsUserDisplayName.get(network);
            }
            networkHolder.userNameTextView.setText(userName);
            networkHolder.networkNameTextView.setText(getNetworkName(network));
            networkHolder.networkImageView.setImageDrawable(getNetworkImage(network));
            return view;
        }

        private class NetworksHolder {
            public ImageView networkImageView;
            public TextView networkNameTextView;
            public TextView userNameTextView;
            public TextView activateTextView;
            public ImageView migratedImageView;
        }
    }

    /**
     * Returns true only when the migrated flag is unset and at least one network plugin still
     * holds old-version user data; returns false as soon as the flag is set, without asking any
     * plugin.
     */
    public static boolean hasToMigrateAccounts(Context context) {
        boolean result = false;
        boolean hasMigrated = context.getSharedPreferences(MIGRATION_PREFERENCES,
                Context.MODE_PRIVATE).getBoolean(USER_MIGRATED, false);
        if (!hasMigrated) {
            MitoEngine engine = MitoEngine.getInstance(context.getApplicationContext());
            for (String NETWORK : NETWORKS) {
                MitoPlugin p = engine.getPluginByKind(NETWORK);
                if (p.hasOldVersionUserInformation()) {
                    return true;
                }
            }
        }
        return result;
    }

    /**
     * Removing the key makes hasToMigrateAccounts read the default false, so the plugin check runs
     * again.
     */
    public static void clearMigratedFlag(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(MIGRATION_PREFERENCES,
                Context.MODE_PRIVATE);
        prefs.edit().remove(USER_MIGRATED).commit();
    }

    /**
     * Opens the migration screen from another activity without extras; all state is rebuilt in
     * onCreate and onStart.
     */
    public static void startActivity(Activity instance) {
        Intent intent = new Intent(instance, ObvaraTokenMigrationActivity.class);
        instance.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Leaving with back records the user as migrated, whatever the state of each row, so
        // hasToMigrateAccounts returns false from then on.
        SharedPreferences prefs = getSharedPreferences(MIGRATION_PREFERENCES, Context.MODE_PRIVATE);
        prefs.edit().putBoolean(USER_MIGRATED, true).commit();
        super.onBackPressed();
    }
}
