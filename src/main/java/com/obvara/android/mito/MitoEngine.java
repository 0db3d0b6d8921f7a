/*
 * Process-wide singleton that holds every social network plugin keyed by a kind string and runs
 * bulk operations and queries across them (access token, login state, logout, hashtags, friends).
 * Plugins are built once in the constructor; facebook, googleplus and linkedin each also
 * contribute a pages plugin stored under the kind plus "pages". A separate list holds the main
 * plugins offered through the settings callbacks. Queries that depend on position or display order
 * sort a copy of the plugins with PluginOrderComparator, since the HashMap order is unspecified.
 */
package com.obvara.android.mito;

import android.content.Context;

import com.obvara.android.mito.helpers.MitoBroadcastSender;
import com.obvara.android.mito.plugins.MitoPlugin;
import com.obvara.android.mito.plugins.MitoPluginSettings;
import com.obvara.android.mito.plugins.MitoPluginSettingsCallback;
import com.obvara.android.mito.plugins.impl.dropbox.DropboxPlugin;
import com.obvara.android.mito.plugins.impl.facebook.FacebookPlugin;
import com.obvara.android.mito.plugins.impl.googleplus.GooglePlusPlugin;
import com.obvara.android.mito.plugins.impl.linkedin.LinkedInPlugin;
import com.obvara.android.mito.plugins.impl.mail.MailPlugin;
import com.obvara.android.mito.plugins.impl.pinterest.PinterestPlugin;
import com.obvara.android.mito.plugins.impl.tumblr.TumblrPlugin;
import com.obvara.android.mito.plugins.impl.twitter.TwitterPlugin;
import com.obvara.android.mito.post.MitoPostObject;
import com.obvara.android.mito.widgets.PluginOrderComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MitoEngine {

    private static MitoEngine instance;
    private Context context;
    private Map<String, MitoPlugin> plugins;
    private ArrayList<MitoPlugin> pluginsWithSettings;

    /**
     * The context is kept for the singleton's lifetime and passed to every plugin.
     */
    private MitoEngine(Context ctx) {
        this.context = ctx;
        setupPlugins();
    }

    /**
     * Double-checked creation: only the context from the very first call is used, and ctx is
     * ignored on every later call.
     */
    public static MitoEngine getInstance(Context ctx) {
        if (instance == null) {
            synchronized (MitoEngine.class) {
                if (instance == null) {
                    instance = new MitoEngine(ctx);
                }
            }
        }

        return instance;
    }

    private void setupPlugins() {
        plugins = new HashMap<String, MitoPlugin>();

        // The same FacebookPlugin object backs "facebook" and supplies the "facebookpages" plugin;
        // googleplus and linkedin follow the same pattern.
        FacebookPlugin fb = new FacebookPlugin(context);
        plugins.put("facebook", fb);
        plugins.put("facebookpages", fb.getPagesPlugin());

        plugins.put("twitter", new TwitterPlugin(context));

        GooglePlusPlugin gp = new GooglePlusPlugin(context);
        plugins.put("googleplus", gp);
        plugins.put("googlepluspages", gp.getPagesPlugin());

        plugins.put("pinterest", new PinterestPlugin(context));

        plugins.put("tumblr", new TumblrPlugin(context));

        LinkedInPlugin li = new LinkedInPlugin(context);
        plugins.put("linkedin", li);
        plugins.put("linkedinpages", li.getPagesPlugin());

        plugins.put("dropbox", new DropboxPlugin(context));

        plugins.put("email", new MailPlugin(context));

        setupPluginsWithSettingsSupport();
    }

    /**
     * Must run after the plugins map is filled, or every entry would be null; pages plugins are
     * left out, and this fixed order is the order in which settings callbacks arrive.
     */
    private void setupPluginsWithSettingsSupport() {
        pluginsWithSettings = new ArrayList<>();
        pluginsWithSettings.add(plugins.get("facebook"));
        pluginsWithSettings.add(plugins.get("twitter"));
        pluginsWithSettings.add(plugins.get("googleplus"));
        pluginsWithSettings.add(plugins.get("pinterest"));
        pluginsWithSettings.add(plugins.get("tumblr"));
        pluginsWithSettings.add(plugins.get("linkedin"));
        pluginsWithSettings.add(plugins.get("dropbox"));
        pluginsWithSettings.add(plugins.get("email"));
    }

    /**
     * Returns true as soon as any plugin, pages plugins included, is not online; returns false if
     * all are online.
     */
    public boolean areOfflinePlugins() {
        boolean b = false;
        for (MitoPlugin p : plugins.values()) {
            if (!p.isOnline()) {
                b = true;
                break;
            }
        }
        return b;
    }

    /**
     * Keys come back in HashMap order, not display order.
     */
    public String[] allPluginsKind() {
        String[] list = new String[plugins.keySet().size()];
        list = plugins.keySet().toArray(list);
        return list;
    }

    /**
     * Uses each plugin's kind() rather than its map key, and skips pages plugins.
     */
    public List<String> mainPluginsKind() {
        List<String> mainPluginsKinds = new ArrayList<>();

        for (MitoPlugin plugin : plugins.values()) {
            if (!plugin.isPagesPlugin()) {
                mainPluginsKinds.add(plugin.kind());
            }
        }

        return mainPluginsKinds;
    }

    /**
     * Only switches in-use on for logged-in plugins and never clears it for others; the header bar
     * is redrawn afterwards to show the change.
     */
    public void setAllLoggedInNetworksInUse() {
        for (MitoPlugin plugin : plugins.values()) {
            if (plugin.isLoggedIn()) {
                plugin.setPluginInUse(true);
            }
        }

        MitoBroadcastSender.redrawHeaderBar(context);
    }

    /**
     * Call this method in order to connect all plugins using the access token
     */
    public void setupWithAccessToken(String accessToken) {
        // Every plugin, pages plugins included, receives the same token.
        for (MitoPlugin plugin : plugins.values()) {
            plugin.setAccessToken(accessToken);
        }
    }

    /**
     * Delivers one settings object per plugin in pluginsWithSettings order, then a single finish
     * callback.
     */
    public void getSettingsForAllPluginsWithCallback(MitoPluginSettingsCallback callback) {
        MitoPluginSettings s;
        for (MitoPlugin p : pluginsWithSettings) {
            s = new MitoPluginSettings(p);
            callback.onSettingsForPluginReceived(s);
        }
        callback.onSettingsForPluginDidFinished();
    }

    /**
     * Always delivers exactly one settings object followed by the finish callback.
     */
    public void getSettingsForPluginWithCallback(String pluginKind, MitoPluginSettingsCallback callback) {
        MitoPlugin plugin = plugins.get(pluginKind);
        MitoPluginSettings s = new MitoPluginSettings(plugin);
        callback.onSettingsForPluginReceived(s);
        callback.onSettingsForPluginDidFinished();
    }

    public void locallyLogoutAllPlugins() {
        for (MitoPlugin plugin : plugins.values()) {
            // The same logout call that locallyLogoutPlugin makes for a single kind.
            plugin.logout(true, null, null);
        }
    }

    public void overrideAccountsSetupForPlugin(String pluginKind, JSONObject accounts) {
        MitoPlugin plugin = plugins.get(pluginKind);
        // Unknown kinds are ignored.
        if (plugin != null) {
            plugin.overrideAccountsSetup(accounts);
        }
    }

    public void locallyLogoutPlugin(String pluginKind) {
        MitoPlugin plugin = plugins.get(pluginKind);
        if (plugin != null) {
            plugin.logout(true, null, null);
        }
    }

    public MitoPlugin getPluginByKind(String kind) {
        return plugins.get(kind);
    }

    /**
     * Returns the engine's own map, so changes made by callers affect the engine.
     */
    public Map<String,MitoPlugin> getPlugins()
    {
        return plugins;
    }

    /**
     * True only when the plugin exists, is in use and is logged in.
     */
    public boolean isUsingNetwork(String kind) {
        boolean isUsingIt = false;
        MitoPlugin plugin = plugins.get(kind);
        if (plugin != null) {
            if (plugin.isInUse() && plugin.isLoggedIn()) {
                isUsingIt = true;
            }
        }

        return isUsingIt;
    }

    public void updateHashTags() {
        for (MitoPlugin plugin : plugins.values()) {
            plugin.loadHashTags();
        }
    }

    public void updateFriends() {
        for (MitoPlugin plugin : plugins.values()) {
            plugin.loadFriends();
        }
    }

    /**
     * Returns null for an unknown kind or a plugin that is not logged in.
     */
    public String getLoggedInUserIdForNetwork(String kind) {
        MitoPlugin plugin = plugins.get(kind);

        String loggedInUserId = null;

        if (plugin != null) {
            if (plugin.isLoggedIn()) {
                loggedInUserId = plugin.getLoggedInUserId();
            }
        }

        return loggedInUserId;
    }

    /**
     * Counts only online, logged-in plugins in comparator order, starting from 1. Example: with
     * sorted [A ok, B offline, C ok], position 2 gives C. When position is 0, negative or past the
     * count, the loop ends on the last qualifying plugin, and the result is null only if no plugin
     * qualifies.
     */
    public String getPluginKindByPosition(int position) {
        int count = 0;
        MitoPlugin selectedPlugin = null;

        List<MitoPlugin> list = new ArrayList<>(plugins.values());

        Collections.sort(list, new PluginOrderComparator(context));

        for (MitoPlugin plugin : list) {
            if (plugin.isOnline() && plugin.isLoggedIn()) {
                count++;
                selectedPlugin = plugin;
                if (count == position) {
                    break;
                }
            }
        }

        return selectedPlugin == null ? null : selectedPlugin.kind();
    }

    /**
     * Same filter and order as getPluginKindByPosition, returned as a list.
     */
    public List<MitoPlugin> getLoggedInPlugins() {
        List<MitoPlugin> loggedInPlugins = new ArrayList<>();

        List<MitoPlugin> list = new ArrayList<>(plugins.values());
        Collections.sort(list, new PluginOrderComparator(context));

        for (MitoPlugin plugin : list) {
            if (plugin.isOnline() && plugin.isLoggedIn()) {
                loggedInPlugins.add(plugin);
            }
        }

        return loggedInPlugins;
    }

    /**
     * Counts plugins that are online, in use and able to handle the current shared post object;
     * being logged in is not checked here.
     */
    public int getActivePlugins() {
        MitoPostObject postObject = MitoPostObject.getInstance(context);

        int count = 0;
        for (String plugin : allPluginsKind()) {
            MitoPlugin thePlugin = getPluginByKind(plugin);
            if (thePlugin.isOnline() && thePlugin.isInUse() && thePlugin.canHandlePostObject(postObject)) {
                count++;
            }
        }

        return count;
    }

    public void onPluginRemoteLogout(String kind) {
        MitoPlugin plugin = plugins.get(kind);
        // Unknown kinds are ignored.
        if (plugin != null) {
            plugin.onRemoteLogoutFinished();
        }
    }
}
