package com.obvara.android.obvara.profile;

import android.content.Context;

import com.obvara.android.obvara.MitoEngine;
import com.obvara.android.obvara.helpers.BroadcastSender;
import com.obvara.android.obvara.model.Group;
import com.obvara.android.obvara.model.socialaccounts.SocialAccount;
import com.obvara.android.obvara.plugins.MitoPlugin;
import com.obvara.android.obvara.post.PostObject;
import com.obvara.android.obvara.widgets.SocialAccountsInUseAndOrderComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * Represents a profile for organization in Obvara.
 */
public class Profile {

    /** The Group object */
    protected final Group mGroup;

    /** The organization ID */
    private final String mOrganizationID;

    /** The app context */
    protected final Context mContext;

    /** A list of accounts logged in Mito. */
    protected List<SocialAccount> mSocialAccounts = new ArrayList<SocialAccount>();

    private String mEmail, mName;

    private long lastUpdateTime;

    /**
     * Default constructor.
     *
     * @param context The app context
     * @param socialAccounts The list of social accounts associated to this profile
     * @param organizationID The organizationID
     * @param group The group object
     */
    public Profile(Context context, List<SocialAccount> socialAccounts, String organizationID, Group group) {
        mGroup = group;
        mContext = context.getApplicationContext();
        mOrganizationID = organizationID;
        mSocialAccounts = socialAccounts;

        BroadcastSender.redrawFragments(context);
    }

    /***
     * Gets the group object from Profile.
     *
     * @return Group object
     */
    public Group getGroup() {
        return mGroup;
    }

    /**
     * Gets the groupID associated to this Profile.
     *
     * @return The groupID
     */
    public String getGroupID() {
        return mGroup.getGroupID();
    }

    /**
     * Returns organizationID associated to this Profile.
     *
     * @return The organizationID
     */
    public String getOrganizationID() {
        return mOrganizationID;
    }

    /**
     * Gets a list of SocialAccounts
     *
     * @return A list of all logged SocialAccount in MitoEngine.
     */
    public List<SocialAccount> getSocialAccounts() {
        return mSocialAccounts;
    }

    /**
     * Gets the number of accounts logged into this profile.
     *
     * @return Number of accounts logged into this profile.
     */
    public int getProfileAccountsSize () {
        return (mSocialAccounts != null ? mSocialAccounts.size() : 0);
    }

    /**
     * Adds a socialAccount to the list.
     *
     * @param socialAccount The social account to be added
     */
    public void addAccount(SocialAccount socialAccount) {
        mSocialAccounts.add(socialAccount);
    }

    /**
     * Gets the number of active accounts of this post.
     *
     * @return Number of active accounts of this post.
     */
    public int getActiveAccountsForThisPost() {
        MitoEngine engine = MitoEngine.getInstance(mContext);
        int numActiveAccounts = 0;

        for (SocialAccount account: mSocialAccounts) {
            MitoPlugin plugin = engine.getPluginByKind(account.getKind());
            boolean accountInUse = account.isInUse();
            PostObject po = PostObject.getInstance(mContext);
            if (plugin.isOnline() && accountInUse && account.canHandlePostObject(po)){
                    numActiveAccounts++;
            }
        }

        return numActiveAccounts;
    }

    /**
     * Gets the social account of this profile by position according with its order.
     *
     * @param position The accounts' list position to retrieve
     * @return SocialAccount object
     */
    public SocialAccount getSocialAccountByPosition(int position) {
        Collections.sort(mSocialAccounts, new SocialAccountsInUseAndOrderComparator());
        return mSocialAccounts.get(position);
    }

    /**
     * Gets the social account of this profile by key.
     *
     * @param key The accounts' list key to retrieve
     * @return SocialAccount object
     */
    public SocialAccount getSocialAccountByKey(String key) {
        SocialAccount accountToReturn = null;
        for (SocialAccount account: mSocialAccounts) {
            if (account.key().equals(key)) {
                accountToReturn = account;
                break;
            }
        }
        return accountToReturn;
    }

    /**
     * Retrieves the position that the accounts with key {@code key} should be located at,
     * according to the last cached profile information retrieved from Mito.
     *
     * @return the position 1-based (0 if not found).
     */
    public int getAccountPositionByKey(String key) {
        Collections.sort(mSocialAccounts, new SocialAccountsInUseAndOrderComparator());
        int accountPosition = 0;
        for (int i=0; i<mSocialAccounts.size(); i++) {
            SocialAccount account = mSocialAccounts.get(i);
            if(account.key().equals(key)) {
                accountPosition = i+1;
                break;
            }
        }

        return accountPosition;
    }

    /**
     * Checks if there's accounts in use with {@code kind}
     *
     * @param kind The account kind.
     * @return <code>true</code> if there are accounts in use with {@code kind}; <code>false</code>
     * otherwise.
     */
    public boolean hasInUseAccountsWithKind(String kind) {
        boolean accountFound = false;

        Iterator<SocialAccount> iterator = mSocialAccounts.iterator();
        while (iterator.hasNext() && !accountFound) {
            SocialAccount account = iterator.next();
            if (account.getKind().equals(kind) && account.isInUse()) {
                accountFound = true;
            }
        }
        return accountFound;
    }

    /**
     * Checks if there's account with {@code kind}
     *
     * @param kind The account kind.
     * @return <code>true</code> if there are accounts with {@code kind}; <code>false</code>
     * otherwise.
     */
    public boolean hasAccountsWithKind(String kind) {
        boolean accountFound = false;

        Iterator<SocialAccount> iterator = mSocialAccounts.iterator();
        while (iterator.hasNext() && !accountFound) {
            SocialAccount account = iterator.next();
            if (account.getKind().equals(kind)) {
                accountFound = true;
            }
        }
        return accountFound;
    }

    /**
     * Gets one profile account according with the informed id, pageid and network.
     *
     * @param id The account id.
     * @param pageID The account pageID (if it is a page) or the id if it is not a page.
     * @param network The network name to which this account is.
     * @return {@link SocialAccount} object if found, return null otherwise.
     */
    public SocialAccount getProfileAccount(String id, String pageID, String network) {
        SocialAccount accountToReturn = null;
        boolean accountFound = false;

        Iterator<SocialAccount> iterator = mSocialAccounts.iterator();
        while (iterator.hasNext() && !accountFound) {
            SocialAccount account = iterator.next();
            if (account.getId().equals(id) && account.getPageID().equals(pageID) && account.getKind().equals(network)) {
                accountToReturn = account;
                accountFound = true;
            }
        }
        return accountToReturn;
    }

    /**
     * Logs out all accounts with {@code accountIdentifier} and {@code network} from the
     * profile.
     *
     * @param accountIdentifier the account id or email address. accounts should be deleted if they match the
     *                accountIdentifier and have the same social network.
     * @param network the social network.
     */
    public void logoutAccountsWithIdAndKind(String accountIdentifier, String network) {

        ListIterator<SocialAccount> iterator = mSocialAccounts.listIterator();
        while (iterator.hasNext()) {
            SocialAccount account = iterator.next();
            if(account.getKind().equals(network) && account.getId().equals(accountIdentifier)) {
                iterator.remove();
            }
        }
    }

    /**
     * Logs out a SocialAccount.
     *
     * @param account The account to remove.
     * @return <code>true</code> if the account was removed from this profile; <code>false</code>
     * otherwise.
     */
    public boolean logoutAccount(SocialAccount account) {
        return mSocialAccounts.remove(account);
    }

    /**
     * Gets all accounts that is a page of this account.
     *
     * @param account An account without parent.
     * @return A list with pages associated with {@code account} according to the cached data.
     */
    public List<SocialAccount> getAssociatedPages(SocialAccount account) {
        List<SocialAccount> pageList = new ArrayList<SocialAccount>();

        if(account.kindHasPages()) {

            MitoEngine engine = MitoEngine.getInstance(mContext);

            String pageKind =
                    engine.getPluginByKind(account.getKind()).getPagesPlugin().kind();

            Iterator<SocialAccount> accountIterator = mSocialAccounts.iterator();
            while (accountIterator.hasNext()) {
                SocialAccount socialAccount = accountIterator.next();
                if(!socialAccount.equals(account) && socialAccount.getKind().equals(pageKind)
                        && socialAccount.getId().equals(account.getId())) {
                    pageList.add(socialAccount);
                }
            }
        }

        return pageList;
    }

    /**
     * Gets the account from current profile with {@code key}.
     *
     * @param key The account key to be retrieved.
     * @return The account with {@code key}.
     */
    public SocialAccount getAccountByKey(String key) {
        SocialAccount accountToReturn = null;
        for (SocialAccount account : mSocialAccounts) {
            if(key.equals(account.key())) {
                accountToReturn = account;
                break;
            }
        }
        return accountToReturn;
    }

    /**
     * Gets all accounts that are in this Profile with the same kind informed.
     *
     * @param kind The account kind.
     * @return A list with accounts with the same kind.
     */
    public List<SocialAccount> getSocialAccountsWithKind(String kind) {
        List<SocialAccount> socialAccountsWithKind = new ArrayList<SocialAccount>();

        for(SocialAccount socialAccount: mSocialAccounts) {
            if(socialAccount.getKind().equals(kind)) {
                socialAccountsWithKind.add(socialAccount);
            }
        }

        return socialAccountsWithKind;
    }

    /**
     * Sets e-mail to user.
     *
     * @param email The e-mail for the user.
     */
    public void setEmail(String email) {
        mEmail = email;
    }

    /**
     * Sets name to user.
     *
     * @param name The name for the user.
     */
    public void setName(String name) {
        mName = name;
    }

    /**
     * Gets the e-mail from user.
     *
     * @return The e-mail for the user.
     */
    public String getEmail() {
        return mEmail;
    }

    /**
     * Gets the name from user.
     *
     * @return The name for the user.
     */
    public String getName() {
        return mName;
    }

    public void setProfileLastUpdateTime() {
        lastUpdateTime = new Date().getTime();
    }

    public void clearAccountsPreferences() {
        if (mSocialAccounts != null) {
            for (SocialAccount socialAccount : mSocialAccounts) {
                socialAccount.clearPreferences();
            }
        }
    }
}
