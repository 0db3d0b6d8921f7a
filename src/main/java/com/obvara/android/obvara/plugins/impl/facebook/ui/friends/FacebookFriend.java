/*
 * Holds a friend who can be tagged: an id and a name fixed at construction, plus a photo URL that
 * may be set later or stay null. The same values are served by its own getters and by the
 * ShowableItem accessors. It crosses component boundaries as a Parcelable: writeToParcel writes
 * three strings and CREATOR reads them back in that same order, so the two must change together.
 */
package com.obvara.android.obvara.plugins.impl.facebook.ui.friends;

import android.os.Parcel;
import android.os.Parcelable;

import com.obvara.android.obvara.widgets.ShowableItem;

/**
 * A Facebook friend that can be tagged in a post: id, name and profile photo URL.
 */
public class FacebookFriend implements Parcelable, ShowableItem {
    private final String id;
    private final String name;
    private String photoURL;

    public FacebookFriend(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhotoURL() {
        return photoURL;
    }

    public void setPhotoURL(String photoURL) {
        this.photoURL = photoURL;
    }

    @Override
    public String getTag() {
        // The same constant is returned for every instance, so the tag names the kind of item, not
        // a particular friend.
        return "friend";
    }

    @Override
    public String getDisplayName() {
        // Both the display name and the showable name are simply the friend's name.
        return name;
    }

    @Override
    public String getShowableName() {
        return name;
    }

    @Override
    public String getImageUrl() {
        return photoURL;
    }

    @Override
    public String getID() {
        return id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the parcel layout: id, name, photoURL. A null photoURL is written as
        // a null string and is read back as null.
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(photoURL);
    }

    public static final Creator<FacebookFriend> CREATOR = new Creator<FacebookFriend>() {
        @Override
        public FacebookFriend createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, so the first readString gives the id and the
            // second the name, which matches the write order.
            FacebookFriend friend = new FacebookFriend(source.readString(), source.readString());
            // The third string is the photo URL, assigned straight to the private field.
            friend.photoURL = source.readString();
            return friend;
        }

        @Override
        public FacebookFriend[] newArray(int size) {
            return new FacebookFriend[size];
        }
    };
}
