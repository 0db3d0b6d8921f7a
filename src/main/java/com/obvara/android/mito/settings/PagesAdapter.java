/*
 * Shows the accounts of one network kind as selectable rows and decides whether the user may
 * switch the selected one under the page-change policy. manageChangeAccountPolicy reads the kind's
 * change info from MitoVersionManager and then does one of three things: switches at once, blocks
 * with an upgrade dialog, or asks for confirmation first. Each path that switches calls
 * updateAccount and then reports true to the OnDoneListener. The dialogShowed and
 * originalSelection fields control the confirmation: it appears only while no switch has happened
 * yet and an original selection has been set. Callers feed data through setAccounts and
 * setOriginalSelection.
 */
package com.obvara.android.mito.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.obvara.android.mito.authentication.AuthenticationManager;
import com.obvara.android.mito.authentication.AuthenticationManagerFactory;
import com.obvara.android.mito.helpers.MitoVersionManager;
import com.obvara.android.mito.model.Account;
import com.obvara.android.mito.model.PageChangeInfo;
import com.obvara.android.mito.ui.MitoAnimationHelper;
import com.obvara.android.mito.util.MitoUtils;
import com.obvara.android.mito.util.OnDoneListener;
import com.obvara.mito.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PagesAdapter extends BaseAdapter {
    private final Activity mContext;
    /**
     * Replaced wholesale by setAccounts; getAccounts hands out this same list object, so a
     * caller's later edits to it show in the rows.
     */
    private List<Account> accounts = new ArrayList<Account>();
    /**
     * While null, manageChangeAccountPolicy skips the confirmation dialog and switches directly.
     */
    private Account originalSelection;
    /**
     * Compared against "twitter", "linkedin", "googleplus" and "facebook"; it must be non-null,
     * since both equals calls and string switches on null throw NullPointerException.
     */
    private final String mKind;
    /**
     * Set true by the first updateAccount and never reset in this class, so only the first switch
     * can trigger the confirmation dialog.
     */
    private boolean dialogShowed = false;

    public PagesAdapter(Activity context, String kind) {
        mContext = context;
        mKind = kind;
    }

    @Override
    public int getCount() {
        return accounts.size();
    }

    @Override
    public Object getItem(int position) {
        return accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so ids are not stable across setAccounts calls.
        return position;
    }

    @Override
    public View getView(int paramInt, View convertView, ViewGroup paramViewGroup) {
        AccountHolder accountHolder;
        // Inflates a row only when there is nothing to recycle; the holder stored in the tag saves
        // repeated findViewById lookups on reused rows.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.page_row, paramViewGroup, false);

            accountHolder = new AccountHolder();
            accountHolder.accountName =(TextView) convertView.findViewById(R.id.accountName);
            accountHolder.accountUserName =(TextView) convertView.findViewById(R.id.username);
            accountHolder.accountImage = (ImageView) convertView.findViewById(R.id.accountImage);
            accountHolder.selectIcon = (ImageView) convertView.findViewById(R.id.selected);
            accountHolder.accountRow = convertView.findViewById(R.id.accountRow);
            convertView.setTag(accountHolder);
        } else {
            accountHolder = (AccountHolder) convertView.getTag();
        }

        Account account = accounts.get(paramInt);
        // The icon's selected state mirrors the account flag; notifyDataSetChanged after
        // updateAccount re-runs this for visible rows.
        accountHolder.selectIcon.setSelected(account.isSelected());

        String aName = account.getAccountName();

        // Visibility is set on both branches because a recycled row may arrive with the name
        // hidden from an earlier account.
        if (!TextUtils.isEmpty(aName)) {
            accountHolder.accountName.setVisibility(View.VISIBLE);
            accountHolder.accountName.setText(aName);
        } else {
            accountHolder.accountName.setVisibility(View.GONE);
        }

        String uName = account.getUsername();
        // Twitter usernames get an "@" prefix, e.g. "abc" becomes "@abc"; other kinds show the raw
        // username.
        if (mKind.equals("twitter")) {
            uName = "@"+uName;
        }
        accountHolder.accountUserName.setText(uName);

        // No avatar is shown for these two kinds; every other kind loads the account image.
        if (mKind.equals("linkedin") || mKind.equals("googleplus")) {
            accountHolder.accountImage.setVisibility(View.GONE);
        } else {
            AQuery aq = new AQuery(mContext, accountHolder.accountImage);
            String imageUrl = account.getImageUrl();

            // A bitmap already in AQuery's cache is set directly. Otherwise AQuery fetches the
            // image with memory and file caching on, target width 0, and default_img as the
            // fallback.
            Bitmap bm = aq.getCachedImage(imageUrl);
            if (bm == null) {
                aq.image(imageUrl, true, true, 0, R.drawable.default_img);
            } else {
                accountHolder.accountImage.setImageBitmap(bm);
            }
        }
        return convertView;
    }

    /**
     * Ends with listener.onDone(true) after a switch and onDone(false) when the user declines.
     * When changes are blocked, the listener is never called; the user can only dismiss the dialog
     * or go to upgrade.
     */
    public void manageChangeAccountPolicy(final Account value, final OnDoneListener listener) {
        MitoVersionManager instance = MitoVersionManager.getInstance(mContext);
        PageChangeInfo pageChangeInfo = instance.getPageChangeInfoByKind(mKind);
        if (instance.hasUnlimitedPagesChange()) {
            updateAccount(value);
            listener.onDone(true);
        } else {
            if (pageChangeInfo!=null && !pageChangeInfo.getPageCanChange()) {
                Calendar cal = Calendar.getInstance();
                // lastPageChange is in seconds and is turned into milliseconds, with the L suffix
                // keeping the product in long arithmetic. One day is then added to give the date
                // changes reopen, e.g. 86400 becomes 86,400,000 ms, shown as the following day.
                cal.setTime(new Date(pageChangeInfo.getLastPageChange()*1000L));
                cal.add(Calendar.DATE,1);
                // The kind's message is a format string with one slot, filled with the reopen date
                // formatted for the device.
                new AlertDialog.Builder(mContext).setCancelable(true)
                        .setTitle(R.string.obvara)
                        .setMessage(String.format(getCantChangeMessageByPlugin(), MitoUtils.getDateFormatter(mContext).format(cal.getTime())))
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        })
                        .setPositiveButton(R.string.upgrade, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startBuySubscriptionActivity();
                            }
                        })
                        .show();
            } else {
                // Confirmation applies only before the first switch in this adapter's lifetime and
                // only when an original selection exists; otherwise the switch happens silently.
                if (!dialogShowed && originalSelection != null) {
                    new AlertDialog.Builder(mContext).setCancelable(true).setTitle(R.string.obvara)
                            .setMessage(getChangeWarningMessageByPlugin())
                            .setPositiveButton(R.string.change, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    updateAccount(value);
                                    listener.onDone(true);
                                }
                            })
                            .setNeutralButton(R.string.upgrade, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int i) {
                                    startBuySubscriptionActivity();
                                }
                            })
                            .setNegativeButton(R.string.no,new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Declining leaves the selection untouched and reports false.
                                    dialog.cancel();
                                    listener.onDone(false);
                                }
                            })
                            .show();
                } else {
                    updateAccount(value);
                    listener.onDone(true);
                }
            }
        }
    }

    /**
     * Opens the subscription purchase screen through the current authentication manager, then
     * applies the slide-in transition to this activity.
     */
    private void startBuySubscriptionActivity() {
        AuthenticationManager authManager = AuthenticationManagerFactory.getAuthenticationManager(mContext);
        authManager.startBuySubscriptionActivity(mContext);
        MitoAnimationHelper.slideIn(mContext);
    }

    /**
     * Returns null for any kind outside the four listed.
     */
    private String getCantChangeMessageByPlugin() {
        String message = null;
        switch (mKind) {
            case "linkedin":
                message = mContext.getString(R.string.cant_change_linkedin_company);
                break;
            case "twitter":
                message = mContext.getString(R.string.cant_change_twitter_account);
                break;
            case "facebook":
                message = mContext.getString(R.string.cant_change_facebook_page);
                break;
            case "googleplus":
                message = mContext.getString(R.string.cant_change_googleplus_page);
                break;
        }
        return message;
    }

    /**
     * Same kind-to-string mapping as getCantChangeMessageByPlugin, with the confirmation wording;
     * null for unknown kinds.
     */
    private String getChangeWarningMessageByPlugin() {
        String message = null;
        switch (mKind) {
            case "linkedin":
                message = mContext.getString(R.string.linkedin_change_page);
                break;
            case "twitter":
                message = mContext.getString(R.string.twitter_change_page);
                break;
            case "facebook":
                message = mContext.getString(R.string.facebook_change_page);
                break;
            case "googleplus":
                message = mContext.getString(R.string.google_plus_change_page);
                break;
        }
        return message;
    }

    /**
     * Clearing every flag first and then toggling means an account from the list always ends up as
     * the only selected one. Toggling before the clear would be undone. An account not in the list
     * keeps only its own flag flipped.
     */
    public void updateAccount(Account value) {
        this.dialogShowed = true;
        updateSelection();
        value.setSelected(!value.isSelected());
        this.notifyDataSetChanged();
    }

    private void updateSelection() {
        for (Account a:accounts) {
            a.setSelected(false);
        }
    }

    /**
     * Returns the first selected account in list order, or null when none is selected or the list
     * is empty.
     */
    public Account getSelectedAccount() {
        Account a = null;
        for (Account acc:accounts) {
            if (acc.isSelected()) {
                a = acc;
                break;
            }
        }
        return a;
    }

    public List<Account> getAccounts() {
        return accounts;
    }

    /**
     * Stores the caller's list reference rather than a copy, then redraws.
     */
    public synchronized void setAccounts(List<Account> accounts) {
        this.accounts = accounts;
        notifyDataSetChanged();
    }

    public void setOriginalSelection(Account originalSelection) {
        this.originalSelection = originalSelection;
    }

    /**
     * Caches a row's child views; accountRow is looked up but not read in this adapter.
     */
    private class AccountHolder {
        public View accountRow;
        public TextView accountName;
        public TextView accountUserName;
        public ImageView accountImage;
        public ImageView selectIcon;
    }
}
