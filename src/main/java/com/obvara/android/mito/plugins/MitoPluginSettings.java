/*
 * Takes a snapshot of one plugin's account state for a settings screen. The constructor copies
 * kind, network name, login state, stored user details and the default image out of the plugin
 * when it runs, so later changes to the plugin do not show up here. It also finds at most one
 * associated item: a selected page from the plugin's pages plugin, or else a selected blog or
 * board for the tumblr and pinterest kinds.
 */
package com.obvara.android.mito.plugins;

import android.graphics.drawable.Drawable;

import com.obvara.android.mito.model.Page;
import com.obvara.android.mito.plugins.impl.pinterest.PinterestPlugin;
import com.obvara.android.mito.plugins.impl.tumblr.TumblrPlugin;
import com.obvara.mito.R;

public class MitoPluginSettings {
	/**
	 * Describes the chosen page, blog or board. The constructor sets only id and name, and each
	 * source fills a different subset of the image fields afterwards.
	 */
	public class AssociatedItem {
		public AssociatedItem(String id, String name) {
			this.id = id;
			this.name = name;
		}
		
		public String id;
		public String name;
		public String profileImageUri;
		public int defaultImageResource;
		public Drawable defaultImageDrawable;
		
		public String getId() {
			return id;
		}
		
		public String getName() {
			return name;
		}
		
		public String getProfileImageUri() {
			return profileImageUri;
		}
		
		public int getDefaultImageResource() {
			return defaultImageResource;
		}
		
		public Drawable getDefaultImageDrawable() {
			return defaultImageDrawable;
		}
	}
	
	private String pluginKind;
	
	private String networkName;
	private boolean loggedIn;
	private String id;
	private String username;
	private String userFirstName;
	private String userLastName;
	private String email;
	private String displayName;
	private Drawable defaultImage;
	
	private String settingsDisplayName;
	
	private AssociatedItem associatedItem;
	private boolean hasAssociatedItem = false;
	
	/**
	 * Blank values, meaning null or only whitespace, are skipped. The order is display name, then
	 * "first last" when both names are present, then first name alone, then username, then id. A
	 * blank display name with a first name set and no last name returns the first name alone.
	 */
	public String getDisplayName () {
		if (displayName != null && displayName.trim().equals("") == false) {
			return displayName;
		} else if (userFirstName != null && userFirstName.trim().equals("") == false && userLastName != null && userLastName.trim().equals("") == false) {
			return userFirstName + " " + userLastName;
		} else if (userFirstName != null && userFirstName.trim().equals("") == false) {
			return userFirstName;
		} else if (username != null && username.trim().equals("") == false) {
			return username;
		} else {
			return id;
		}
	}
	
	public boolean isLoggedIn() {
		return loggedIn;
	}
	
	public String getId() {
		return id;
	}
	
	public String getEmail() {
		return email;
	}
	
	public String getUsername() {
		return username;
	}
	
	public boolean hasAssociatedItem() {
		return hasAssociatedItem;
	}
	
	public AssociatedItem getAssociatedItem() {
		return associatedItem;
	}
	
	public Drawable getDefaultImage() {
		return defaultImage;
	}
	
	public String getNetworkName() {
		return networkName;
	}
	
	public String getSettingsDisplayName() {
		return settingsDisplayName;
	}
	
	/**
	 * Reads the keys named in MitoPlugin.UserSharedPrefKeys through the plugin's preferences. Any
	 * key that is missing leaves its field null.
	 */
	public MitoPluginSettings(MitoPlugin plugin) {
		pluginKind = plugin.kind();
		networkName = plugin.getNetworkName();
		loggedIn = plugin.isLoggedIn();
		id = plugin.valueForKey(MitoPlugin.UserSharedPrefKeys.kPluginUserID);
		username = plugin.valueForKey(MitoPlugin.UserSharedPrefKeys.kPluginUsername);
		userFirstName = plugin.valueForKey(MitoPlugin.UserSharedPrefKeys.kPluginUserFirstName);
		userLastName = plugin.valueForKey(MitoPlugin.UserSharedPrefKeys.kPluginUserLastName);
		email = plugin.valueForKey(MitoPlugin.UserSharedPrefKeys.kPluginUserEMail);
		displayName = plugin.valueForKey(MitoPlugin.UserSharedPrefKeys.kPluginUserDisplayName);
		defaultImage = plugin.getPluginDefaultImage();
		
		settingsDisplayName = plugin.valueForKey(MitoPlugin.UserSharedPrefKeys.kPluginUserSettingsDisplayName);
		
		// A pages plugin takes precedence: when one exists, the tumblr and pinterest branches are
		// never tried, even if no page is selected.
		MitoPlugin pagesPlugin = plugin.getPagesPlugin();
		if (pagesPlugin != null) {
			Page selPage = pagesPlugin.getSelectedPage();
			if (selPage != null) {
				associatedItem = new AssociatedItem(selPage.getPageId(), selPage.getPageName()); 
				associatedItem.defaultImageDrawable = selPage.getDefaultImage(); 
				// For the googleplus kind the item gets a bundled icon resource instead of the
				// page's profile image URL.
				if (!"googleplus".equals(pluginKind))
					associatedItem.profileImageUri = selPage.getProfileImageURL();
				else
					associatedItem.defaultImageResource = R.drawable.googlepluspages_icon;
				
				hasAssociatedItem = true;
			}
		} else if (pluginKind.equals("tumblr")) {
			TumblrPlugin tPlugin = (TumblrPlugin)plugin;
			TumblrPlugin.Blog selBlog = tPlugin.getSelectedBlog();
			if (selBlog != null) {
				associatedItem = new AssociatedItem(selBlog.getBlogID(), selBlog.getBlogName());
				associatedItem.defaultImageResource = R.drawable.default_board;
				hasAssociatedItem = true;
			}
		} else if(pluginKind.equals("pinterest")){
			PinterestPlugin pinterestPlugin = (PinterestPlugin)plugin;
			PinterestPlugin.Board selected = pinterestPlugin.getSelectedBoard();
			if(selected != null){
				associatedItem = new AssociatedItem(selected.getBoardID(), selected.getBoardName());
				associatedItem.defaultImageResource = R.drawable.default_blog;
				hasAssociatedItem = true;
			}
		}
	}
	
}
