/*
 * Feeds a list of email accounts into a list view. Each row shows an icon from the plugin
 * registered for the item's network kind, falling back to the app icon, along with the item's name
 * and address, and a check mark only when the item is selected. Tapping a row that is not selected
 * passes its item to the listener given at construction; tapping the selected row does nothing.
 * The list begins empty and is replaced as a whole through setAccounts, and getCount and getItem
 * treat a null list as having no rows.
 */
package com.obvara.android.obvara.settings.email;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvara.android.obvara.MitoEngine;
import com.obvara.android.obvara.R;
import com.obvara.android.obvara.model.EmailItem;
import com.obvara.android.obvara.plugins.MitoPlugin;

import java.util.ArrayList;
import java.util.List;

public class EmailSelectAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Holds the caller's list by reference, not a copy. It can become null through setAccounts,
     * which is why the count and item lookups guard against null.
     */
    private List <EmailItem> accounts;
    private final OnClickEmailAccountListener mOnClickEmailAccountListener;

    public EmailSelectAdapter(final Context context, final OnClickEmailAccountListener onClickEmailAccountListener) {
        this.context = context;
        this.mOnClickEmailAccountListener = onClickEmailAccountListener;
        this.accounts = new ArrayList<EmailItem>();
    }

    @Override
    public int getCount() {

        if (this.accounts == null) {
            return 0;
        }
        return this.accounts.size();
    }

    @Override
    public EmailItem getItem(int i) {

        if (this.accounts == null) {
            return null;
        }

        return this.accounts.get(i);
    }

    @Override
    public long getItemId(int i) {
        // A row's id is simply its position, so ids shift whenever the list is replaced.
        return i;
    }

    public void setAccounts(final List<EmailItem> accounts) {
        this.accounts = accounts;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        EmailAccountHolder holder;
        // A fresh row is inflated and its child views are cached in a holder stored as the tag.
        // Recycled rows reuse that holder and skip the findViewById lookups.
        if (convertView == null) {
            final LayoutInflater inflater = LayoutInflater.from(this.context);
            convertView = inflater.inflate(R.layout.email_settings_account_item, parent, false);

            holder = new EmailAccountHolder();

            holder.network = (ImageView) convertView.findViewById(R.id.network_email_settings_account_item);
            holder.name = (TextView) convertView.findViewById(R.id.name_email_settings_account_item);
            holder.email = (TextView) convertView.findViewById(R.id.mail_email_settings_account_item);
            holder.selection = (ImageView) convertView.findViewById(R.id.checkbox_email_settings_account_item);
            holder.item = convertView.findViewById(R.id.relative_email_settings_account_item);
            convertView.setTag(holder);
        } else {
            holder = (EmailAccountHolder) convertView.getTag();
        }

        final EmailItem emailItem = getItem(position);

        // The network kind of the item picks the plugin. When no plugin matches, the null branch
        // below shows the app's own icon.
        final MitoPlugin plugin = MitoEngine.getInstance(this.context).getPluginByKind(emailItem.getNetwork());

        if (plugin != null) {
            holder.network.setImageDrawable(plugin.getPluginDefaultImage());
        } else {
            holder.network.setImageResource(R.drawable.obvara_icon);
        }

        holder.name.setText(emailItem.getName());
        holder.email.setText(emailItem.getEmail());

        // The check mark is reset to GONE on every bind because a recycled row may still show
        // VISIBLE from the item it displayed before.
        holder.selection.setVisibility(View.GONE);

        if (emailItem.isSelected()) {
            holder.selection.setVisibility(View.VISIBLE);
        }

        // The click listener is replaced on every bind so that it captures this position's item
        // rather than the one the recycled row last showed.
        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (emailItem.isSelected()) {
                    return;
                }

                mOnClickEmailAccountListener.onClickEmailAccount(emailItem);
            }
        });

        return convertView;
    }

    public interface OnClickEmailAccountListener {
        void onClickEmailAccount(EmailItem item);
    }

    /**
     * Caches one row's child views. The item field is the clickable container for the whole row.
     */
    private class EmailAccountHolder {
        public ImageView network;
        public TextView  name;
        public TextView  email;
        public ImageView selection;
        public View item;
    }
}
