/*
 * Builds one EVPNetworkButton per plugin kind known to the MitoEngine and places them, sorted by
 * PluginOrderComparator, into the given ViewGroup. The constructor creates and shows the buttons,
 * and later calls refresh them from plugin state. reorderFromSettings resets each button's enabled
 * state, icon and order before re-adding all views. updateImageUrlIcons and updateOfflineStatus
 * change the existing buttons in place.
 */
package com.obvara.android.obvara.widgets;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.obvara.android.mito.MitoEngine;
import com.obvara.android.mito.model.Page;
import com.obvara.android.mito.plugins.MitoPlugin;
import com.obvara.android.mito.post.MitoPostObject;

import java.util.ArrayList;
import java.util.Collections;

public class PostHeaderPluginsAdapter {

	public static final String BLANK = "_blank";
	public static final String DES = "_des";
	public static final String ICON = "icon_";
	private final ViewGroup pluginsGroupView;
	private final Context context;
	private ArrayList<EVPNetworkButton> networkButtons;
	private MitoEngine mitoEngine;

	public PostHeaderPluginsAdapter(Context aContext, ViewGroup pluginsListView, View.OnClickListener anItemClickListener) {
		this.context = aContext;
		this.pluginsGroupView = pluginsListView;
		mitoEngine = MitoEngine.getInstance(aContext);
		createButtons(anItemClickListener);
		generateViewsForPlugins();
	}
	
	public void updateImageUrlIcons(){
		for (EVPNetworkButton networkButton : networkButtons) {
			final MitoPlugin plugin = mitoEngine.getPluginByKind(networkButton.getKind());
			// Page plugins other than googlepluspages show the selected page's profile image, or
			// revert to the _blank icon when no page is selected, as in createButtons.
			if (plugin.isPagesPlugin() && !"googlepluspages".equals(plugin.kind())) {
				final Page selectedPage = plugin.getSelectedPage();
				if(selectedPage!=null){
					networkButton.setImgUrl(selectedPage.getProfileImageURL());
					networkButton.showUrlImage();
				}else{
					networkButton.disableImgUrlDrawable();
				}
			}
		}
	}
	
	public void updateOfflineStatus(){
		for (EVPNetworkButton networkButton : networkButtons) {
			final MitoPlugin plugin = mitoEngine.getPluginByKind(networkButton.getKind());
			networkButton.setOnline(plugin.isOnline());
		}
	}

	public void reorderFromSettings(){
		MitoPostObject.getInstance(context);
		for (EVPNetworkButton networkButton : networkButtons) {
			final MitoPlugin plugin = mitoEngine.getPluginByKind(networkButton.getKind());
			// Here a button is enabled only if its plugin is both in use and logged in, unlike
			// createButtons, which checks in-use alone.
			networkButton.setEnabled(plugin.isInUse() && plugin.isLoggedIn());
			networkButton.updateIcon();
			networkButton.setOrder(plugin.getOrderInSettings());
		}
		generateViewsForPlugins();
	}

	public void generateViewsForPlugins() {
		// Views must be removed first, because adding a view that already has a parent throws.
		clearViews();
		Collections.sort(networkButtons, new PluginOrderComparator(context));
		for (EVPNetworkButton plugin : networkButtons) {
			pluginsGroupView.addView(plugin);
		}
	}

	private void createButtons(View.OnClickListener listener) {
		networkButtons = new ArrayList<EVPNetworkButton>();
		for (String plugin : mitoEngine.allPluginsKind()) {
			final EVPNetworkButton evpNetworkButton = new EVPNetworkButton(context);
			evpNetworkButton.setStateChangeListener(listener);
			final MitoPlugin aPlugin = mitoEngine.getPluginByKind(plugin);
			// Example: a pages plugin of kind k that is not in use looks up icon_k_blank_des;
			// getIdentifier yields 0 when no such drawable exists.
			String resourceName = ICON+plugin; 
			if(aPlugin.isPagesPlugin()){
				resourceName+=BLANK;
			}
			if(!aPlugin.isInUse()){
				resourceName+=DES;
			}
			int imageDrawableID = context.getResources().getIdentifier(resourceName, "drawable", context.getPackageName());
			evpNetworkButton.setupView(context, plugin, imageDrawableID);
			evpNetworkButton.setOnClickListener(listener);
			evpNetworkButton.setOrder(aPlugin.getOrderInSettings());
			evpNetworkButton.setPage(aPlugin.isPagesPlugin());
			if (aPlugin.isPagesPlugin() && !"googlepluspages".equals(aPlugin.kind())) {
				final Page selectedPage = aPlugin.getSelectedPage();
				if(selectedPage!=null){
					evpNetworkButton.setImgUrl(selectedPage.getProfileImageURL());
					evpNetworkButton.showUrlImage();
				}else{
					evpNetworkButton.disableImgUrlDrawable();
				}
			}
			// Set last, after setupView, without calling updateIcon; the _des suffix already
			// chosen above matches this state.
			evpNetworkButton.setEnabled(aPlugin.isInUse());
			networkButtons.add(evpNetworkButton);
		}
	}
	
	/**
	 * Removes all children of the group, including any not added by this adapter.
	 */
	public void clearViews(){
		pluginsGroupView.removeAllViews();
	}
}
