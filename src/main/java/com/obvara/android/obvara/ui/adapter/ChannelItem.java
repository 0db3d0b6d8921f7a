package com.obvara.android.obvara.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.obvara.android.obvara.MitoEngine;
import com.obvara.android.obvara.plugins.MitoPlugin;

/**
 * Bean to hold information about what socialnetwork is the item about
 */
public class ChannelItem{

    /**
     * Set at construction from the kind passed in; nothing here changes it afterwards.
     */
    private final String kind;
    private Drawable icon;
    private final String displayName;
    private final MitoPlugin plugin;

    /**
     * Creates a new ChannelItem
     * @param context Context to search plugins
     * @param channelKind Kind of the channel
     */
    public ChannelItem(Context context, String channelKind){
        kind = channelKind;
        MitoEngine mitoEngine = MitoEngine.getInstance(context);
        // The kind must map to a plugin, because the icon and display name are read from it at
        // once.
        plugin = mitoEngine.getPluginByKind(channelKind);
        icon = plugin.getPluginDefaultImage();
        displayName = plugin.getNetworkName();
    }

    /**
     * Gets the order of the plugin
     * @return order
     */
    public int getOrder(){
        // Read from the plugin on every call, while the icon and name are copied once at
        // construction.
        return plugin.getOrder();
    }

    /**
     * Gets the icon
     * @return drawable
     */
    public Drawable getIcon() {
        return icon;
    }

    /**
     * Gets the network name
     * @return display name
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * Gets the channel Kind
     * @return kind
     */
    public String getKind() {
        return kind;
    }
}
