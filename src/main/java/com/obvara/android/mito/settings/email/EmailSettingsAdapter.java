/*
 * Backs a list of email accounts, one row per EmailItem showing a network icon, name, address and
 * a check mark only on selected items. Tapping an unselected row clears the flag on every item,
 * selects the tapped one, redraws the list and then tells the OnClickEmailAccountListener. Tapping
 * an already selected row does nothing. The list starts empty and is replaced through setAccounts
 * once the owner has loaded accounts.
 */
package com.obvara.android.mito.settings.email;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvara.android.obvara.model.EmailItem;
import com.obvara.mito.R;

import java.util.ArrayList;
import java.util.List;

public class EmailSettingsAdapter extends BaseAdapter {

    private final Context context;
    private final OnClickEmailAccountListener mOnClickEmailAccountListener;

    /**
     * Can be set to null through setAccounts; getCount and getItem then treat it as empty.
     */
    private List<EmailItem> accounts;

    /**
     * The resource argument is not stored; getView always inflates email_settings_account_item.
     */
    public EmailSettingsAdapter(Context context, int resource, OnClickEmailAccountListener onClickEmailAccountListener) {

        this.context = context;
        mOnClickEmailAccountListener = onClickEmailAccountListener;
        accounts = new ArrayList<>();
    }

    @Override public int getCount() {

        return (accounts == null) ? 0 : accounts.size();
    }

    @Override public EmailItem getItem(int position) {

        return (accounts == null) ? null : accounts.get(position);
    }

    @Override public long getItemId(int position) {
        return position;
    }

    public void setAccounts(List<EmailItem> accounts) {
        // The caller's list is kept as given. Selection changes here alter the caller's
        // EmailItem objects.
        this.accounts = accounts;
    }

    /**
     * Rows are recycled: a new row gets an EmailAccountHolder stored as its tag, and a reused
     * convertView returns its holder through getTag. For that reason every view below is set again
     * on each call, so a row never keeps another item's data.
     */
    @Override public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;

        if (row == null) {

            LayoutInflater layoutInflater = LayoutInflater.from(context);
            row = layoutInflater.inflate(R.layout.email_settings_account_item, parent, false);

            EmailAccountHolder holder = new EmailAccountHolder();
            holder.network = (ImageView) row.findViewById(R.id.network_email_settings_account_item);
            holder.name = (TextView) row.findViewById(R.id.name_email_settings_account_item);
            holder.email = (TextView) row.findViewById(R.id.mail_email_settings_account_item);
            holder.selection = (ImageView) row.findViewById(R.id.checkbox_email_settings_account_item);
            holder.item = row.findViewById(R.id.relative_email_settings_account_item);

            row.setTag(holder);
        }

        EmailAccountHolder holder = (EmailAccountHolder) row.getTag();
        final EmailItem emailAccount = getItem(position);

        // Network icon, looked up by drawable name
        String networkString = emailAccount.getNetwork() + "_" + "icon";
        holder.network.setImageResource(context.getResources().getIdentifier(networkString, "drawable", context.getPackageName()));
        holder.name.setText(emailAccount.getName());
        holder.email.setText(emailAccount.getEmail());

        // Hiding first and showing only for a selected item clears a check mark left on a recycled
        // row.
        holder.selection.setVisibility(View.GONE);
        if (emailAccount.isSelected()) {
            holder.selection.setVisibility(View.VISIBLE);
        }

        // A fresh listener is attached on every bind, so it captures this position's item rather
        // than the item the recycled row showed before.
        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {

                if (!emailAccount.isSelected()) {

                    updateAccount(emailAccount);
                    mOnClickEmailAccountListener.onClickEmailAccount(emailAccount);
                }
            }
        });

        return row;
    }

    /**
     * Clears every item, then flips the tapped one. Because onClick only passes unselected items,
     * the flip always sets it true, leaving exactly one item selected. notifyDataSetChanged
     * redraws the rows so the old check mark disappears.
     */
    private void updateAccount(EmailItem emailAccount) {

        updateSelection();
        emailAccount.setSelected(!emailAccount.isSelected());
        notifyDataSetChanged();

    }

    private void updateSelection() {

        for (int i = 0; i < getCount(); i++) {

            EmailItem emailAccount = getItem(i);
            emailAccount.setSelected(false);
        }
    }

    public interface OnClickEmailAccountListener {

        public void onClickEmailAccount(EmailItem emailAccount);
    }

    private class EmailAccountHolder {

        public ImageView network;
        public ImageView selection;
        public TextView name;
        public TextView email;
        public View item;
    }
}
