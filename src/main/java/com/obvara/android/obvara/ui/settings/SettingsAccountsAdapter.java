/*
 * Backs a settings list of the social accounts that belong to one organization.
 * createChannelsFromOrganization gets the organization's default group from GroupsDAO and that
 * group's accounts from SocialAccountsDAO. It wraps each account in a SettingsItem that carries
 * its plugin's network name and default image, then sorts the list by the accounts' settings
 * order. updatePluginsOrderFromSettings writes the current row positions back into the accounts as
 * 1-based orders, and updateSettingsFromPluginsOrder reloads the list for the last organization
 * loaded. Rows are recycled through a view holder, and edit mode changes only each row's trailing
 * icon.
 */
package com.obvara.android.obvara.ui.settings;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvara.android.obvara.MitoEngine;
import com.obvara.android.obvara.R;
import com.obvara.android.obvara.UserProfileManager;
import com.obvara.android.obvara.dao.GroupsDAO;
import com.obvara.android.obvara.dao.SocialAccountsDAO;
import com.obvara.android.obvara.model.Group;
import com.obvara.android.obvara.model.socialaccounts.SocialAccount;
import com.obvara.android.obvara.plugins.MitoPlugin;
import com.obvara.android.obvara.profile.Profile;
import com.obvara.android.obvara.ui.adapter.SettingsItem;
import com.obvara.android.obvara.widgets.SocialAccountsOrderComparator;
import com.obvara.android.obvara.widgets.views.header.EVPSocialAccountButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SettingsAccountsAdapter extends BaseAdapter {

	public class SettingsAccountHolder
	{
		public EVPSocialAccountButton icon;
		public TextView name;
		public TextView userName;
		public ImageView toSettings;
		public String kind;
	}

	/**
	 * When true, rows show a reorder handle instead of a forward arrow; setEditMode switches it
	 * and redraws.
	 */
	private boolean editMode = false;

	private final Activity mHostActivity;

	/**
	 * Kept in display order by reOrder; getAccountsList returns this same list object, so changes
	 * made by callers show up in the adapter.
	 */
	private List<SettingsItem> accountsList = new ArrayList<SettingsItem>();

	public SettingsAccountsAdapter(Activity hostActivity)
	{
		mHostActivity = hostActivity;
		groupsDAO = new GroupsDAO(hostActivity);
		socialAccountsDAO = new SocialAccountsDAO(hostActivity);
	}

	/**
	 * Stored by createChannelsFromOrganization so updateSettingsFromPluginsOrder can rebuild
	 * without an argument; it is null until the first load.
	 */
	private String selectedOrganizationID;
	private final GroupsDAO groupsDAO;
	private final SocialAccountsDAO socialAccountsDAO;

	public void updateSettingsFromPluginsOrder() {
		createChannelsFromOrganization(selectedOrganizationID);
	}

	public void createChannelsFromOrganization(String organizationID) {
		selectedOrganizationID = organizationID;
		// The list is rebuilt from scratch on each load, so accounts no longer in the group drop
		// out and earlier items are not repeated.
		accountsList.clear();

		Group defaultGroup = groupsDAO.getDefaultGroup(organizationID);
		List<SocialAccount> socialAccounts = socialAccountsDAO.getAccountsByGroup(defaultGroup.getGroupID());

		if (socialAccounts != null) {
			for (SocialAccount sa : socialAccounts) {
				addAccountItemToList(sa);
			}
		}

		reOrder();
		// Invalidated rather than merely changed, because the whole data set has been replaced.
		notifyDataSetInvalidated();
	}

	private void addAccountItemToList(SocialAccount account) {
		String pluginKind = account.getKind();
		MitoEngine mitoEngine = MitoEngine.getInstance(mHostActivity);
		// The account's kind selects the plugin that supplies its network name and default image.
		MitoPlugin plugin = mitoEngine.getPluginByKind(pluginKind);

		SettingsItem item = new SettingsItem(mHostActivity, account,
				plugin.getNetworkName(), plugin.getPluginDefaultImage());
		accountsList.add(item);
	}

	public void updatePluginsOrderFromSettings() {
		Profile currentProfile = UserProfileManager.getInstance(mHostActivity).getCurrentProfile();
		if (!accountsList.isEmpty()) {
			// Orders are written 1-based: the third row, i = 2, gets order 3.
			for (int i = 0; i < accountsList.size(); i++) {
				SocialAccount socialAccount = accountsList.get(i).getSocialAccount();
				// When the first listed account's group matches the current profile's group, the
				// profile's own copy of each account, found by key, gets the same order so the two
				// stay in step.
				if (accountsList.get(0).getSocialAccount().getGroupID().equals(currentProfile.getGroupID())) {
					SocialAccount account = currentProfile.getSocialAccountByKey(socialAccount.key());
					if (account != null) {
						account.setOrderInSettings(i + 1);
					}
				}
				// The listed account itself is updated whether or not the group matched.
				socialAccount.setOrderInSettings(i + 1);
			}
		}
	}

	@Override
	public int getCount() {
		return accountsList == null ? 0 : accountsList.size();
	}

	@Override
	public Object getItem(int position) {
		return accountsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Out-of-range positions return -1; otherwise the item's order is used as the row ID, and
		// hasStableIds reports these IDs as stable.
		if (position >= 0 && position < accountsList.size()) {
			SettingsItem account = (SettingsItem)getItem(position);
			return account.getOrder();
		}
		return -1;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getView(final int position,  View convertView,  ViewGroup parent)
	{
		final SettingsItem channel = accountsList.get(position);
		View row = convertView;

		SettingsAccountHolder holder;

		// A new row is inflated and its subviews are cached in a holder stored as the row's tag,
		// while a recycled row reuses that holder; every field below is set on each call so a
		// recycled row shows none of the previous item's data.
		if(row == null)
		{
			LayoutInflater inflater = (LayoutInflater)
					mHostActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.settings_network_row, parent, false);

			holder = new SettingsAccountHolder();
			holder.icon = (EVPSocialAccountButton)row.findViewById(R.id.networkIcon);
			holder.name = (TextView)row.findViewById(R.id.networkName);
			holder.userName = (TextView)row.findViewById(R.id.networkUser);
			holder.toSettings = (ImageView)row.findViewById(R.id.networkSettings);

			row.setTag(holder);
		}
		else
		{
			holder = (SettingsAccountHolder)row.getTag();
		}

		holder.icon.setSocialAccount(channel.getSocialAccount());
		holder.icon.setInUseDisable(true);
		holder.icon.enableOverlay(true);
		holder.icon.updateState();

		holder.name.setText(channel.getName());
		holder.userName.setText(channel.getDisplayName());
		holder.kind = channel.getKind();

		// The icon is chosen on every call because a recycled row may still carry the other one.
		if (editMode) {
			holder.toSettings.setImageDrawable(mHostActivity.getResources().getDrawable(R.drawable.reorder_icon));
		} else	{
			holder.toSettings.setImageDrawable(mHostActivity.getResources().getDrawable(R.drawable.icon_forward));
		}
		
		return row;		
	}
	
	public void setEditMode(boolean flag) {
		editMode = flag;
		// Redraws the rows so each trailing icon matches the new mode.
		notifyDataSetChanged();		
	}

	public boolean isInEditMode() {
		return editMode;
	}

	public void reOrder()
	{
		// Sorting delegates to SocialAccountsOrderComparator, applied to the wrapped social
		// accounts.
		Collections.sort(accountsList, new PluginOrderComparator());
		notifyDataSetChanged();
	}
	
	public class PluginOrderComparator implements Comparator<SettingsItem> {

		private SocialAccountsOrderComparator socialAccountsOrderComparator = new SocialAccountsOrderComparator();

		@Override
		public int compare(SettingsItem leftPlugin, SettingsItem rightPlugin)
		{
			SocialAccount leftSocialAccount = leftPlugin.getSocialAccount();
			SocialAccount rightSocialAccount = rightPlugin.getSocialAccount();

			return socialAccountsOrderComparator.compare(leftSocialAccount, rightSocialAccount);
		}
	}

	public List<SettingsItem> getAccountsList() {
		return accountsList;
	}

	
}
