/*
 * Backs a list view with the current profile's selected social accounts. Each account is wrapped
 * in a SettingsItem carrying its plugin's network name and default image, and the items are sorted
 * with SocialAccountsOrderComparator. createChannelsFromPlugin rebuilds the list and is run by the
 * constructor and by external callers. getView binds the rows, and each row's switch forwards
 * changes to the account's onAccountClick with the host fragment.
 */
package com.obvara.android.obvara.customposts.ui;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.obvara.android.obvara.MitoEngine;
import com.obvara.android.obvara.R;
import com.obvara.android.obvara.UserProfileManager;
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

public class LoggedSocialAccountsAdapter extends BaseAdapter {

    /**
     * Rebuilt in place by createChannelsFromPlugin; row positions index straight into it.
     */
    private List<SettingsItem> accountsList = new ArrayList<>();
    /**
     * Supplies the activity for the profile, the plugins and layout inflation, so it must be
     * attached whenever the list is rebuilt or rows are bound.
     */
    private final Fragment mHostFragment;

    /**
     * Caches a row's views in the row's tag so that recycled rows skip findViewById.
     */
    public class SettingsAccountHolder {
        public TextView name;
        public TextView userName;
        public CompoundButton inUse;
        public String kind;
        public EVPSocialAccountButton icon;
    }

    /**
     * Constructor of this class.
     *
     * @param fragment Host fragment, used as context and passed on when an account is clicked
     */
    public LoggedSocialAccountsAdapter(Fragment fragment) {
        mHostFragment = fragment;

        createChannelsFromPlugin();
    }

    /**
     * Clears first, so a missing profile or an empty account list leaves an empty list;
     * notifyDataSetChanged runs in every case so the view drops stale rows.
     */
    protected void createChannelsFromPlugin() {
        accountsList.clear();
        UserProfileManager profileManager = UserProfileManager.getInstance(mHostFragment.getActivity());
        Profile currentProfile = profileManager.getCurrentProfile();

        if (currentProfile != null) {
            List<SocialAccount> accounts = currentProfile.getSocialAccounts();
            if (accounts != null && !accounts.isEmpty()) {
                for (SocialAccount account : accounts) {
                    // Only selected accounts get a row; unselected ones are left out entirely.
                    if (account.isSelected()) {
                        addAccountItemToList(account);
                    }
                }

                reOrder();
            }
        }
        notifyDataSetChanged();
    }

    private void addAccountItemToList(SocialAccount account) {
        String kind = account.getKind();
        MitoEngine mitoEngine = MitoEngine.getInstance(mHostFragment.getActivity());
        // The plugin is looked up by the account's kind to label and illustrate the row.
        MitoPlugin pInstance = mitoEngine.getPluginByKind(kind);
        SettingsItem item = new SettingsItem(mHostFragment.getActivity(), account, pInstance.getNetworkName(), pInstance.getPluginDefaultImage());
        accountsList.add(item);
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public int getCount() {
        return accountsList == null ? 0 : accountsList.size();
    }

    @Override
    public Object getItem(int i) {
        return accountsList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Positions outside the list return -1 instead of throwing.
        if (i >= 0 && i < accountsList.size()) {
            return ((SettingsItem) getItem(i)).getOrder();
        } else {
            return -1;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SettingsAccountHolder holder;
        final SettingsItem theItem = accountsList.get(position);
        // A new row is inflated and its views cached; a recycled row keeps its views but gets the
        // new account and a refreshed icon state.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mHostFragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.show_all_networks_row, parent, false);

            holder = new SettingsAccountHolder();

            holder.icon = (EVPSocialAccountButton) convertView.findViewById(R.id.networkIcon);
            holder.icon.setSocialAccount(theItem.getSocialAccount());
            holder.icon.enableOverlay(true);
            holder.name = (TextView) convertView.findViewById(R.id.networkName);
            holder.userName = (TextView) convertView.findViewById(R.id.networkUser);
            holder.inUse = (CompoundButton) convertView.findViewById(R.id.in_use_indicator);

            convertView.setTag(holder);
        } else {
            holder = (SettingsAccountHolder) convertView.getTag();
            holder.icon.setSocialAccount(theItem.getSocialAccount());
            holder.icon.updateState();
        }

        holder.name.setText(theItem.getName());
        holder.userName.setText(theItem.getDisplayName());
        holder.kind = theItem.getKind();

        // The listener is removed before setChecked so that reflecting the model's in-use state on
        // a recycled row does not fire onAccountClick.
        holder.inUse.setOnCheckedChangeListener(null);
        holder.inUse.setChecked(theItem.getSocialAccount().isInUse());

        final SettingsAccountHolder netWorkHolder = holder;
        holder.inUse.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The item is read again at click time from the position captured for this
                // binding.
                final SettingsItem theItem = accountsList.get(position);
                theItem.getSocialAccount().onAccountClick(mHostFragment);
                netWorkHolder.icon.updateState();
            }
        });

        return convertView;
    }

    /**
     * Sorts by the accounts' own order rules, so rows follow account order, not insertion order.
     */
    private void reOrder() {
        Collections.sort(accountsList, new PluginOrderComparator());
    }

    /**
     * Adapts SocialAccountsOrderComparator to SettingsItem by comparing the wrapped accounts.
     */
    public class PluginOrderComparator implements Comparator<SettingsItem> {

        private SocialAccountsOrderComparator socialAccountsOrderComparator = new SocialAccountsOrderComparator();

        @Override
        public int compare(SettingsItem settingsItem1, SettingsItem settingsItem2) {
            SocialAccount socialAccount1 = settingsItem1.getSocialAccount();
            SocialAccount socialAccount2 = settingsItem2.getSocialAccount();
            return socialAccountsOrderComparator.compare(socialAccount1, socialAccount2);
        }
    }

}
