/*
 * Builds a Profile from a group and its social accounts, keyed by the group's organization ID,
 * then copies the group's email and name onto it.
 */
package com.obvara.android.obvara.creation.profile;

import android.content.Context;
import android.text.TextUtils;

import com.obvara.android.obvara.model.Group;
import com.obvara.android.obvara.model.socialaccounts.SocialAccount;
import com.obvara.android.obvara.profile.Profile;

import java.util.List;

public class ProfileFactory {

    public static Profile createProfile(Context context, List<SocialAccount> socialAccountList, Group group){
        String groupId = group.getOrganizationID();
        Profile profile = new Profile(context, socialAccountList, groupId, group);
        String email = "";
        // TextUtils.isEmpty is true for null or "", so a group without an email gets its
        // organization name in the email field instead.
        if(TextUtils.isEmpty(group.getGroupEmail())){
            email = group.getOrganizationName();
        }else{
            email = group.getGroupEmail();
        }
        String name = group.getGroupName();

        profile.setEmail(email);
        profile.setName(name);
        return profile;
    }

}
