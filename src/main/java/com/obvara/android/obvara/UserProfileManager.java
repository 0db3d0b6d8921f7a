/*
 * Holds the current Profile for the whole process, built by ProfileFactory from a group and the
 * social accounts the DAOs load for it. getInstance lazily creates one manager bound to the
 * application context. The createFromDatabase methods pick either the stored active group or a
 * given group, and createFromAccountList replaces the profile and broadcasts a header redraw.
 * clear drops the profile, so getCurrentProfile returns null until a create method runs again.
 */
package com.obvara.android.obvara;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.obvara.android.obvara.creation.profile.ProfileFactory;
import com.obvara.android.obvara.dao.GroupsDAO;
import com.obvara.android.obvara.dao.SocialAccountsDAO;
import com.obvara.android.obvara.helpers.BroadcastSender;
import com.obvara.android.obvara.model.Group;
import com.obvara.android.obvara.model.socialaccounts.SocialAccount;
import com.obvara.android.obvara.profile.Profile;

import java.util.List;

public class UserProfileManager {

    private static volatile UserProfileManager mInstance;
    private Context mContext;
    private Profile mProfile;

    /**
     * Double-checked locking on the volatile field creates at most one instance; only the
     * application context of the first caller is kept.
     */
    public static UserProfileManager getInstance(Context ctx) {
        // use application context to prevent memory leaks or
        // ctx context already gone
        if (mInstance == null) {

            synchronized (UserProfileManager.class) {

                if (mInstance == null) {
                    mInstance = new UserProfileManager(ctx.getApplicationContext());
                }
            }
        }
        return mInstance;
    }

    private UserProfileManager(Context context) {
        this.mContext = context;
    }

    public void clear(){
        mProfile = null;
    }

    /**
     * A group with a null id leaves the current profile unchanged and sends no broadcast.
     */
    public void createFromDatabase(Group group){


        String groupId = group.getGroupID();
        if(groupId != null) {
            SocialAccountsDAO socialAccountsDAO = new SocialAccountsDAO(mContext);
            List<SocialAccount> accountsByGroup = socialAccountsDAO.getAccountsByGroup(groupId);

            createFromAccountList(group, accountsByGroup);
        }
    }

    public void createFromDatabase(){

        GroupsDAO groupsDAO = new GroupsDAO(mContext);
        Group activeGroup = groupsDAO.getActiveGroup();

        // With no active group, the previous profile is kept and only a Crashlytics log entry is
        // written.
        if(activeGroup!=null) {
            SocialAccountsDAO socialAccountsDAO = new SocialAccountsDAO(mContext);
            List<SocialAccount> accountsByGroup = socialAccountsDAO.getAccountsByGroup(activeGroup.getGroupID());

            createFromAccountList(activeGroup, accountsByGroup);
        }
        else
        {
            Crashlytics.getInstance().core.log(Log.ERROR, "Caught Exception", "Not active group");
        }
    }


    public Profile getCurrentProfile() {
        return mProfile;
    }

    /**
     * The profile is assigned before the redraw broadcast is sent.
     */
    public void createFromAccountList(Group activeGroup, List<SocialAccount> socialAccounts) {
        mProfile = ProfileFactory.createProfile(mContext, socialAccounts, activeGroup);

        BroadcastSender.redrawHeaderBar(mContext);

    }

}
