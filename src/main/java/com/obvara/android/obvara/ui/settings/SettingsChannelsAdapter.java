/*
 * Shows each plugin that is not a pages plugin from MitoEngine as a Network row in a settings
 * list. Rows are built from the plugin map, filled from MitoPluginSettings, and sorted by each
 * plugin's settings order. The list order can be written back to the plugins as new settings
 * orders. A boolean edit mode swaps the trailing icon of every row, and each row's views are
 * cached in a holder stored as the view tag.
 */
package com.obvara.android.obvara.ui.settings;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.obvara.android.obvara.R;
import com.obvara.android.obvara.model.Network;
import com.obvara.android.mito.MitoEngine;
import com.obvara.android.mito.plugins.MitoPlugin;
import com.obvara.android.mito.plugins.MitoPluginSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class SettingsChannelsAdapter extends BaseAdapter {
    /**
     * Suffix added to a plugin map key to form a drawable name; for a key k, the name k_icon is
     * looked up in the app package's drawables.
     */
    public static final String ICON = "_icon";
    private boolean editMode = false;
    private final Activity mContext;
    /**
     * Keyed by plugin name; the keys drive icon lookup and getItemByKind, and the values receive
     * new orders in updatePluginsOrderFromSettings.
     */
    private Map<String, MitoPlugin> plugins;
    /**
     * Row data, whose list order is the display order once reOrder has run.
     */
    private List<Network> networks = new ArrayList<>();

    /**
     * Holds view lookups made once per inflated row; userNameParams keeps the inflated layout
     * params so a recycled row can restore them.
     */
    public class NetWorkHolder {
        public String kind;
        public TextView name;
        public TextView userName;
        public ImageView icon;
        public ImageView toSettings;
        public ImageView pageIcon;
        public View pageLayout;
        public TextView pageDisplayName;
        public ViewGroup.LayoutParams userNameParams;
    }

    public SettingsChannelsAdapter(Activity context) {
        mContext = context;
        plugins = MitoEngine.getInstance(mContext).getPlugins();
        updateSettingsFromPluginsOrder();
        reOrder();
    }

    public void updateSettingsFromPluginsOrder(){
        // Clearing first stops repeated calls from adding duplicate rows for the same plugin.
        networks.clear();
        createChannelsFromPlugin();
        reOrder();
    }

    private void createChannelsFromPlugin() {
        for( String plugin : plugins.keySet() ){
            MitoPlugin aPlugin = plugins.get(plugin);
            if( !aPlugin.isPagesPlugin() ){
                String resourceName = plugin + ICON;
                // The icon id is resolved by name when the row is created, and the row starts with
                // the not-logged-in text.
                Network network = new Network(aPlugin.kind(),aPlugin.getNetworkName(),mContext.getResources().getIdentifier(resourceName, "drawable", mContext.getPackageName()),mContext.getString(R.string.settings_not_logged_in));
                network.setOrder(aPlugin.getOrderInSettings());
                networks.add(network);
            }
        }
        // Runs only after every row exists, because it finds rows by kind.
        synchronizeNetworks();
    }

    /**
     * Refreshes display names and associated items on existing rows without rebuilding or
     * re-sorting them.
     */
    public void synchronizeNetworks(){
        for( String plugin : plugins.keySet() ){
            MitoPlugin aPlugin = plugins.get(plugin);
            if( !aPlugin.isPagesPlugin() ){
                // Finds the row by map key, which relies on the key equalling the Network's kind.
                Network network = getItemByKind(plugin);
                updateFromSettings(aPlugin,network);
            }
        }
        notifyDataSetChanged();
    }

    private void updateFromSettings(MitoPlugin aPlugin, Network network) {
        // A new settings wrapper per call reads the plugin's current state.
        MitoPluginSettings settings = new MitoPluginSettings(aPlugin);
        String displayName = settings.getSettingsDisplayName();
        boolean hasAssociatedItem = settings.hasAssociatedItem();
        network.setHasAssociatedItem(hasAssociatedItem);
        // The page fields are set only when an item is associated; otherwise older values stay,
        // and getView hides the page layout.
        if( hasAssociatedItem ){
            MitoPluginSettings.AssociatedItem associatedItem = settings.getAssociatedItem();
            String pageName = associatedItem.getName();
            String pageProfileImageURL = associatedItem.getProfileImageUri();
            network.setPageIconURI(pageProfileImageURL);
            network.setDefaultImageIcon(associatedItem.getDefaultImageResource());
            network.setPageDisplayName(pageName);
        }
        network.setDisplayName(displayName);
    }


    /**
     * Writes 1-based positions to the plugins: the row at index 0 gets order 1, and the row at
     * index 2 gets order 3.
     */
    public void updatePluginsOrderFromSettings(){
        for(int i = 0;i< networks.size();i++){
            Network network = networks.get(i);
            MitoPlugin plugin = plugins.get(network.getKind());
            plugin.setOrderInSettings(i+1);
        }
    }

    @Override
    public int getCount() {
        // Reports zero rows if the list is null.
        return networks==null?0:networks.size();
    }

    @Override
    public Object getItem(int position) {
        return networks.get(position);
    }

    @Override
    public long getItemId(int position) {
        // A position outside the list yields -1; otherwise the id is the row's order, which moves
        // with the item because hasStableIds is true.
        long order = -1;
        if( (position>=0) && (position < networks.size())){
            Network item = (Network) getItem(position);
            order = item.getOrder();
        }
        return order;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Network network = networks.get(position);

        // Inflates and builds a holder only when no recycled view is passed in.
        if( view == null ){
            LayoutInflater layoutInflater = (LayoutInflater)mContext.getSystemService( Activity.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.settings_network_row, parent, false);
            NetWorkHolder netWorkHolder = new NetWorkHolder();
            netWorkHolder.icon = (ImageView)view.findViewById(R.id.networkIcon);
            netWorkHolder.name = (TextView)view.findViewById(R.id.networkName);
            netWorkHolder.userName = (TextView)view.findViewById(R.id.networkUser);
            netWorkHolder.userNameParams = netWorkHolder.userName.getLayoutParams();
            netWorkHolder.pageDisplayName = (TextView)view.findViewById(R.id.pageDisplayName);
            netWorkHolder.toSettings = (ImageView)view.findViewById(R.id.networkSettings);
            netWorkHolder.pageLayout = view.findViewById(R.id.pageLayout);
            netWorkHolder.pageIcon = (ImageView)view.findViewById(R.id.pageIcon);
            netWorkHolder.kind = network.getKind();
            view.setTag(netWorkHolder);
        }

        NetWorkHolder netWorkHolder = (NetWorkHolder)view.getTag();
        netWorkHolder.name.setText(network.getName());
        // An empty or null display name falls back to the not-logged-in text.
        netWorkHolder.userName.setText(TextUtils.isEmpty(network.getDisplayName())?mContext.getString(R.string.settings_not_logged_in):network.getDisplayName());
        netWorkHolder.icon.setImageDrawable(mContext.getResources().getDrawable(network.getIcon()));
        netWorkHolder.kind = network.getKind();
        // Edit mode shows a reorder handle; otherwise it shows a forward arrow.
        if( editMode ){
            netWorkHolder.toSettings.setImageDrawable(mContext.getResources().getDrawable(R.drawable.reorder_icon));
        }else{
            netWorkHolder.toSettings.setImageDrawable(mContext.getResources().getDrawable(R.drawable.forward_icon));
        }
        if( network.hasAssociatedItem() ){
            //we have a page / channel associated
            netWorkHolder.userName.setLayoutParams(netWorkHolder.userNameParams);
            netWorkHolder.pageLayout.setVisibility(View.VISIBLE);
            netWorkHolder.pageDisplayName.setText(network.getPageDisplayName());
            String associatedItemIconURI = network.getAssociatedItemIconURI();
            // A remote URI is loaded by AQuery with memory and file caching and default_img as
            // fallback; otherwise the item's default drawable is used.
            if( associatedItemIconURI != null ){
                AQuery aq = new AQuery(mContext, netWorkHolder.pageIcon);
                aq.image(associatedItemIconURI, true, true, 0, R.drawable.default_img );
            }else{
                netWorkHolder.pageIcon.setImageResource(network.getDefaultImageIcon());
            }
        }else{
            netWorkHolder.userName.setLayoutParams(new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT , android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
            netWorkHolder.pageLayout.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Notifies the list so visible rows redraw with the new trailing icon.
     */
    public void setEditMode(boolean inEditMode){
        editMode = inEditMode;
        notifyDataSetChanged();
    }

    public boolean isInEditMode(){
        return editMode;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    public void reOrder(){
        // Collections.sort is stable, so rows with equal orders keep their current relative
        // positions.
        Collections.sort(networks, new PluginOrderComparator());
        notifyDataSetChanged();
    }

    public class PluginOrderComparator implements Comparator<Network> {
        @Override
        public int compare(Network n1, Network n2) {
            // Comparing boxed values avoids the overflow that subtracting two orders could cause.
            return Integer.valueOf(n1.getOrder()).compareTo(n2.getOrder());
        }
    }

    /**
     * Linear search that returns the first row whose kind matches, or null; a null kind throws
     * NullPointerException.
     */
    public Network getItemByKind(String kind){
        Network network = null;
        for( Network aNetwork : networks ){
            if( kind.equals(aNetwork.getKind() ) ){
                network = aNetwork;
                break;
            }
        }
        return network;
    }

    /**
     * Returns the adapter's own list, so callers who change it must call notifyDataSetChanged
     * themselves.
     */
    public List<Network> getNetworks() {
        return networks;
    }
}
