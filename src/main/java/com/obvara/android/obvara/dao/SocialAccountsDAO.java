/*
 * Reads and writes social account rows through the app's content provider, keyed by the
 * combination of account id, page id, group id and kind. createOrUpdateAccount first queries for a
 * row matching all four fields and then inserts or updates, turning either failure into a logged
 * report instead of a thrown error. Reads build SocialAccount objects by asking a kind-specific
 * factory for an instance and copying the row's columns onto it, so every lookup and list method
 * goes through accountFromCursor. The count methods only consider rows whose is_associated column
 * is 1, which is where an account's selected flag is stored.
 */
package com.obvara.android.obvara.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.obvara.android.obvara.creation.socialaccounts.SocialAccountFactory;
import com.obvara.android.obvara.helpers.ObvaraContentProvider;
import com.obvara.android.obvara.model.socialaccounts.SocialAccount;

import java.util.ArrayList;
import java.util.List;

public class SocialAccountsDAO extends MitoBaseDAO {

    /**
     * Every query, insert, update and delete in this class targets this one provider URI, and the
     * where clauses below select the rows; the field is public and not final, so reassigning it on
     * an instance redirects every operation of that instance.
     */
    public Uri SOCIAL_ACCOUNTS_URI = Uri.parse(ObvaraContentProvider.CONTENT_URI + "/5");

    public SocialAccountsDAO(Context c) {
        super(c);
    }

    /**
     * Chooses insert or update by an existence check on all four key fields, and the check and the
     * write are separate provider calls. Any exception from either path is logged and reported to
     * Crashlytics and not rethrown, so callers get no signal that the write failed.
     */
    public void createOrUpdateAccount(SocialAccount account) {

        String accountId = account.getId();
        String kind = account.getKind();

        // The helper takes account id, page id, group id, kind in that order, which differs from
        // the argument order of getAccountFromIdentifier.
        boolean existAccount = existAccountWithIdAndKind(accountId, account.getPageID(), account.getGroupID(), kind);

        try {
            if (!existAccount) {
                createAccount(account);
            } else {
                updateAccount(account);
            }
        } catch (Exception e) {
            Log.e("OBVARA ANDROID ", "There was an error with account: " + account);
            Crashlytics.getInstance().core.logException(e);
        }
    }

    /**
     * A null URI from insert means the provider added no row; the unchecked exception thrown here
     * is caught by createOrUpdateAccount.
     */
    private void createAccount(SocialAccount account) {
        ContentResolver contentResolver = mContext.getContentResolver();

        Uri newUri = contentResolver.insert(SOCIAL_ACCOUNTS_URI, getValuesSocialAccount(account));

        if (newUri == null) {
            Log.e("OBVARA ANDROID ", "There was an error inserting account: " + account);
            throw new UnsupportedOperationException("Can not insert account: " + account);
        }
    }

    /**
     * Matches on the same four fields as the existence check, so zero updated rows means no row
     * with that key was found at write time; the thrown exception is caught by
     * createOrUpdateAccount.
     */
    private void updateAccount(SocialAccount account) throws Exception {
        ContentResolver contentResolver = mContext.getContentResolver();

        int numRowsUpdated = contentResolver.update(SOCIAL_ACCOUNTS_URI, getValuesSocialAccount(account),
                "account_id=? and page_id=? and " +
                        "group_id=? and kind=?", new String[]{account.getId(), account.getPageID(), account.getGroupID(), account.getKind()});

        if (numRowsUpdated == 0) {
            Log.e("OBVARA ANDROID ", "There was an error updating account: " + account);
            throw new Exception("No rows updated for account: " + account);
        }

    }

    /**
     * Feeds getAccountByKindAndGroup, which owns the returned cursor and closes it.
     */
    private Cursor queryAccountsByKindAndGroup(String kind, String groupID) {
        return mContext.getContentResolver().query(SOCIAL_ACCOUNTS_URI,
                null,
                "kind=? and group_id=?",
                new String[]{kind, groupID},
                null);
    }

    /**
     * Unlike deleteAccount, page id is not part of the filter, so every page row under that
     * account, kind and group is removed; returns true if at least one row was deleted.
     */
    public boolean deleteAssociatedAccounts(String groupID, String accountID, String kind) {
        int deletedRows = mContext.getContentResolver().delete(SOCIAL_ACCOUNTS_URI,
                "account_id=? and kind=? and group_id=?",
                new String[]{accountID, kind, groupID});
        return deletedRows > 0;
    }

    public boolean deleteAccount(SocialAccount account) {
        int deletedRows = mContext.getContentResolver().delete(SOCIAL_ACCOUNTS_URI,
                "account_id=? and page_id=? and " +
                        "kind=? and group_id=?",
                new String[]{account.getId(), account.getPageID(), account.getKind(), account.getGroupID()});
        return deletedRows > 0;
    }

    /**
     * Expects the cursor to be positioned on a row. The factory is picked by kind and handed a key
     * built from the four identifiers, and the row's identifiers and profile columns are then
     * copied onto the object it returns.
     */
    private SocialAccount accountFromCursor(Cursor cursor) {
        String kind = cursor.getString(cursor.
                getColumnIndex("kind"));
        String accountID = cursor.getString(cursor.
                getColumnIndex("account_id"));
        String pageID = cursor.getString(cursor.
                getColumnIndex("page_id"));
        String groupID = cursor.getString(cursor.
                getColumnIndex("group_id"));

        SocialAccountFactory factory = SocialAccountFactory.createFactory(mContext, kind);
        String key = SocialAccount.generateKey(groupID, accountID, pageID, kind);

        SocialAccount socialAccount = factory.getSocialAccountObject(mContext, key);

        socialAccount.setId(accountID);
        socialAccount.setPageID(pageID);
        socialAccount.setGroupID(groupID);

        String display_name = cursor.getString(cursor.getColumnIndex("display_name"));
        socialAccount.setDisplay_name(display_name);

        String settings_display_name = cursor.getString(cursor.getColumnIndex("settings_display_name"));
        socialAccount.setSettings_display_name(settings_display_name);

        String user_name = cursor.getString(cursor.getColumnIndex("user_name"));
        socialAccount.setUser_name(user_name);

        String email = cursor.getString(cursor.getColumnIndex("email"));
        socialAccount.setEmail(email);

        String profile_image_url = cursor.getString(cursor.getColumnIndex("profile_image_url"));
        socialAccount.setProfileImageURL(profile_image_url);

        // Only the stored value 1 counts as selected; 0 or any other number reads as unselected.
        boolean isSelected = cursor.getInt(cursor
                .getColumnIndex("is_associated"))
                == 1;
        socialAccount.setSelected(isSelected);

        // init() runs last, after every column has been copied onto the account.
        socialAccount.init();

        return socialAccount;
    }

    /**
     * Builds the full column set for both insert and update, so an update rewrites every column,
     * the key fields included. The selected flag is written as a boolean, while reads and counts
     * compare is_associated with 1.
     */
    private ContentValues getValuesSocialAccount(SocialAccount account) {
        ContentValues cv = new ContentValues();
        cv.put("account_id", account.getId());
        cv.put("page_id", account.getPageID());
        cv.put("group_id", account.getGroupID());
        cv.put("kind", account.getKind());
        cv.put("is_associated", account.isSelected());
        cv.put("display_name", account.getDisplay_name());
        cv.put("settings_display_name", account.getSettings_display_name());
        cv.put("user_name", account.getUser_name());
        cv.put("email", account.getEmail());
        cv.put("profile_image_url", account.getProfileImageURL());

        return cv;
    }

    /**
     * Returns the first row matching all four identifiers, or null when none matches; the finally
     * block closes the cursor even if building the account throws.
     */
    public SocialAccount getAccountFromIdentifier(String groupID, String accountID, String pageID, String kind) {
        Cursor cursor = null;
        SocialAccount socialAccount = null;
        try {
            cursor = mContext.getContentResolver().query(SOCIAL_ACCOUNTS_URI,
                    null,
                    "account_id=? and page_id=? and group_id=? and kind=?",
                    new String[]{accountID, pageID, groupID, kind},
                    null
            );
            if (cursor.moveToFirst()) {
                socialAccount = accountFromCursor(cursor);
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        return socialAccount;
    }

    /**
     * Only tests whether a first row exists; the projection is null, so all columns are fetched
     * though none are read.
     */
    private boolean existAccountWithIdAndKind(String accountID, String pageID, String groupID, String kind) {
        Cursor cursor = null;
        boolean exist = false;
        try {
            cursor = mContext.getContentResolver().query(SOCIAL_ACCOUNTS_URI,
                    null,
                    "account_id=? and page_id=? and group_id=? and kind=?",
                    new String[]{accountID, pageID, groupID, kind},
                    null
            );
            if (cursor.moveToFirst()) {
                exist = true;
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        return exist;
    }

    /**
     * Same filter as getAccountsByGroupAndKind but built through queryAccountsByKindAndGroup; used
     * by logoutMissingAccounts.
     */
    private List<SocialAccount> getAccountByKindAndGroup(String kind, String groupID) {
        List<SocialAccount> accounts = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = queryAccountsByKindAndGroup(kind, groupID);
            // moveToFirst guards the do-while so an empty result gives an empty list instead of
            // reading a row that is not there.
            if (cursor.moveToFirst()) {
                do {
                    accounts.add(accountFromCursor(cursor));
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        return accounts;
    }

    /**
     * Returns every account in the group whatever its kind or association flag, or an empty list
     * when there are none.
     */
    public List<SocialAccount> getAccountsByGroup(String groupID) {
        List<SocialAccount> accounts = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(SOCIAL_ACCOUNTS_URI, null, "group_id=?", new String[]{groupID}, null);
            if (cursor.moveToFirst()) {
                do {
                    accounts.add(accountFromCursor(cursor));
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        return accounts;
    }

    public List<SocialAccount> getAccountsByGroupAndKind(String groupID, String kind) {
        List<SocialAccount> accounts = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().
                    query(SOCIAL_ACCOUNTS_URI,
                            null,
                            "group_id=? and " +
                                    "kind=?",
                            new String[]{groupID, kind},
                            null);
            if (cursor.moveToFirst()) {
                do {
                    accounts.add(accountFromCursor(cursor));
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        return accounts;
    }

    /**
     * Logs out each stored account of this kind and group that is absent from the given list, with
     * membership decided by SocialAccount.equals through contains; a null list logs out all of
     * them. No rows are deleted here, so any stored change depends on what logoutAccount does.
     */
    public void logoutMissingAccounts(String kind, String groupID, List<SocialAccount> accounts) {
        List<SocialAccount> alreadyAcc = getAccountByKindAndGroup(kind, groupID);
        for (SocialAccount acc : alreadyAcc) {
            if (accounts != null && accounts.contains(acc)) {
                continue;
            }
            acc.logoutAccount();
        }
    }

    /**
     * Using count(*) as the projection makes the provider return one row whose column 0 is the
     * count. Example: a group with three rows of this kind, two of them with is_associated 1,
     * gives 2. If no row comes back, 0 is returned.
     */
    public int getGroupChannelsCountByKind(String groupID, String kind) {
        Cursor cursor = null;
        int count = 0;

        try {
            ContentResolver cr = mContext.getContentResolver();
            cursor = cr.query(SOCIAL_ACCOUNTS_URI, new String[]{"count(*)"}, "group_id=? and is_associated=? and kind=?", new String[]{groupID, "1", kind}, null);

            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        return count;
    }

    /**
     * The same count without the kind filter, so it adds up associated rows across all kinds in
     * the group.
     */
    public int getGroupChannelsCount(String groupID) {
        Cursor cursor = null;
        int count = 0;

        try {
            ContentResolver cr = mContext.getContentResolver();
            cursor = cr.query(SOCIAL_ACCOUNTS_URI, new String[]{"count(*)"}, "group_id=? and is_associated=?", new String[]{groupID, "1"}, null);

            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        return count;

    }
}
