/*
 * A lazily created process-wide singleton that builds every sharing plugin once and looks them up
 * by kind string. The constructor fills a map from kind to plugin, including the separate pages
 * plugins taken from the Facebook, Google+ and LinkedIn plugins, then builds an ordered list of
 * the main plugins from that map. Callers get plugins by kind, list the kinds, or read the map.
 */
package com.obvara.android.obvara;

import android.content.Context;

import com.obvara.android.obvara.plugins.MitoPlugin;
import com.obvara.android.obvara.plugins.impl.dropbox.DropboxPlugin;
import com.obvara.android.obvara.plugins.impl.facebook.FacebookPlugin;
import com.obvara.android.obvara.plugins.impl.googleplus.GooglePlusPlugin;
import com.obvara.android.obvara.plugins.impl.linkedin.LinkedInPlugin;
import com.obvara.android.obvara.plugins.impl.mail.MailPlugin;
import com.obvara.android.obvara.plugins.impl.pinterest.PinterestPlugin;
import com.obvara.android.obvara.plugins.impl.tumblr.TumblrPlugin;
import com.obvara.android.obvara.plugins.impl.twitter.TwitterPlugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MitoEngine {

    /**
     * Volatile so that double-checked locking in getInstance does not publish a partly built
     * engine to another thread.
     */
    private static volatile MitoEngine instance;

    private Map<String, MitoPlugin> plugins;

    /**
     * Filled from the map by key, so it must be built after setupPlugins has put every plugin in;
     * the order of the adds is the list order.
     */
    private ArrayList<MitoPlugin> pluginsWithSettings;

    private Context context;

    private MitoEngine(Context context) {
        this.context = context;
        setupPlugins();
    }

    /**
     * Only the first call's context is used, and only its application context is stored, so no
     * activity is kept alive; later callers' contexts are ignored. A null context on the first
     * call throws NullPointerException.
     */
    public static MitoEngine getInstance(Context context) {
        if (null == instance) {
            synchronized (MitoEngine.class) {
                if (null == instance) {
                    instance = new MitoEngine(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private void setupPlugins() {
        plugins = new HashMap<String, MitoPlugin>();

        FacebookPlugin facebookPlugin = new FacebookPlugin(context);

        plugins.put("facebook", facebookPlugin);
        // A pages plugin is the same object the parent returns from getPagesPlugin and gets its
        // own key, so the map holds eleven entries built from eight plugin objects.
        plugins.put("facebookpages", facebookPlugin.getPagesPlugin());

        TwitterPlugin twitterPlugin = new TwitterPlugin(context);


        plugins.put("twitter", twitterPlugin);

        GooglePlusPlugin googlePlusPlugin = new GooglePlusPlugin(context);

        plugins.put("googleplus", googlePlusPlugin);
        plugins.put("googlepluspages", googlePlusPlugin
                .getPagesPlugin());

        PinterestPlugin pinterestPlugin = new PinterestPlugin(context);

        plugins.put("pinterest", pinterestPlugin);

        TumblrPlugin tumblrPlugin = new TumblrPlugin(context);

        plugins.put("tumblr", tumblrPlugin);

        LinkedInPlugin linkedInPlugin = new LinkedInPlugin(context);

        plugins.put("linkedin", linkedInPlugin);

        plugins.put("linkedinpages", linkedInPlugin
                .getPagesPlugin());

        DropboxPlugin dropboxPlugin = new DropboxPlugin(context);

        plugins.put("dropbox", dropboxPlugin);

        MailPlugin mailPlugin = new MailPlugin(context);
        plugins.put("email", mailPlugin);

        setupPluginsWithSettingsSupport();
    }

    private void setupPluginsWithSettingsSupport() {
        pluginsWithSettings = new ArrayList<MitoPlugin>();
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
     * Skips every plugin whose isPagesPlugin is true and collects kind() values; the order follows
     * HashMap iteration and is not fixed.
     */
    public List<String> mainPluginsKind() {
        List<String> oauthKindList = new ArrayList<String>();
        for (MitoPlugin plugin : plugins.values()) {
            if (!plugin.isPagesPlugin()) {
                oauthKindList.add(plugin.kind());
            }
        }
        return oauthKindList;
    }

    public String[] allPluginsKind() {
        // Unlike mainPluginsKind, this returns the map keys, pages kinds included; the array is
        // sized to match, so toArray fills it in place.
        String[] kindArray = new String[plugins.keySet().size()];
        return plugins.keySet().toArray(kindArray);
    }

    /**
     * Returns null for a kind that has no plugin.
     */
    public MitoPlugin getPluginByKind(String kind) {
        return plugins.get(kind);
    }

    /**
     * Returns the live internal map, not a copy, so changes made by a caller change what every
     * later lookup sees.
     */
    public Map<String, MitoPlugin> getPlugins() {
        return plugins;
    }

}
