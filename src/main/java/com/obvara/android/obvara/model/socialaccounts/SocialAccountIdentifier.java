/*
 * Parcelable key naming a social account by group, account ID, page ID and kind, so it can be
 * passed between Android components and resolved back to the current profile's account. The parcel
 * constructor reads the four strings in the order writeToParcel writes them: group, account, page,
 * kind. Changing one order without the other would swap fields.
 */
package com.obvara.android.obvara.model.socialaccounts;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.obvara.android.obvara.UserProfileManager;
import com.obvara.android.obvara.profile.Profile;

public class SocialAccountIdentifier implements Parcelable {

    String mAccountID;
    String mPageID;
    String mKind;
    String mGroupID;

    public SocialAccountIdentifier(String pGroupID, String pAccountID, String pPageID, String pKind)
    {
        mGroupID = pGroupID;
        mAccountID = pAccountID;
        mPageID = pPageID;
        mKind = pKind;
    }

    public SocialAccountIdentifier(Parcel in)
    {
        this.mGroupID = in.readString();
        this.mAccountID = in.readString();
        this.mPageID = in.readString();
        this.mKind = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(this.mGroupID);
        dest.writeString(this.mAccountID);
        dest.writeString(this.mPageID);
        dest.writeString(this.mKind);
    }

    /**
     * Android uses this to rebuild identifiers from a parcel and to create typed arrays of them.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public SocialAccountIdentifier createFromParcel(Parcel in) {
            return new SocialAccountIdentifier(in);
        }

        public SocialAccountIdentifier[] newArray(int size) {
            return new SocialAccountIdentifier[size];
        }
    };

    /**
     * Resolves by account ID, page ID and kind only; the group ID is not consulted. Returns null
     * when there is no current profile; otherwise it returns whatever the profile gives for those
     * values.
     */
    public static SocialAccount getProfileSocialAccount(Context context, SocialAccountIdentifier identifier)
    {
        Profile currentProfile = UserProfileManager.getInstance(context).getCurrentProfile();
        SocialAccount result = null;

        if(currentProfile != null)
        {
            result = currentProfile.getProfileAccount(identifier.getAccountID(), identifier.getPageID(), identifier.getKind());
        }

        return result;
    }

    /**
     * Copies the four identifying values, taking the kind from getKind.
     */
    public static SocialAccountIdentifier buildFromSocialAccount(SocialAccount pAccount)
    {
        return new SocialAccountIdentifier(pAccount.getGroupID(), pAccount.getId(),
                pAccount.getPageID(), pAccount.getKind());
    }


    public String getGroupID() {
        return mGroupID;
    }

    public void setGroupID(String groupID) {
        mGroupID = groupID;
    }

    public String getAccountID() {
        return mAccountID;
    }

    public String getPageID() {
        return mPageID;
    }

    public String getKind() {
        return mKind;
    }

    public void setAccountID(String pPluginAccountID) {
        mAccountID = pPluginAccountID;
    }

    public void setPageID(String pPluginPageID) {
        mPageID = pPluginPageID;
    }

    public void setKind(String pKind) {
        mKind = pKind;
    }
}
