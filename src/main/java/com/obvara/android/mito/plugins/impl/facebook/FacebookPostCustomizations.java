/*
 * Holds the Facebook-specific options of one post (privacy, a place and tagged friends) on top of
 * the shared post customizations, and carries them through Android Parcels and into JSON. The
 * Parcel constructor and writeToParcel must keep the same field order. preprocess fills a missing
 * privacy from the stored FacebookPlugin preference, and toJSON emits only the fields that are
 * set.
 */
package com.obvara.android.mito.plugins.impl.facebook;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.obvara.android.mito.MitoEngine;
import com.obvara.android.mito.plugins.impl.facebook.ui.friends.FacebookFriend;
import com.obvara.android.mito.plugins.impl.facebook.ui.places.FacebookPlace;
import com.obvara.android.mito.post.MitoNetworkPostCustomizations;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookPostCustomizations extends MitoNetworkPostCustomizations implements Parcelable {
    /**
     * JSON keys written by toJSON.
     */
    private final String PRIVACY = "privacy";
    private final String PLACE = "place";
    private final String FRIENDS = "friends";

    private String privacy;
    /**
     * Starts empty rather than null; setFriends can still replace it with null, which the null
     * checks elsewhere tolerate.
     */
    private ArrayList<FacebookFriend> friends = new ArrayList<FacebookFriend>();
    private FacebookPlace place = null;

    public FacebookPostCustomizations(Context context) {
        super(context,FacebookPlugin.KIND);
    }

    /**
     * The read order must mirror writeToParcel: superclass fields, then a place flag and place,
     * then a friends flag and list, then privacy. A null privacy stays null here until
     * preprocess fills it.
     */
    public FacebookPostCustomizations(Parcel source) {
        super(source);
        int isSet = source.readInt();
        if (isSet == 1) {
            place = source.readParcelable(FacebookPlace.class.getClassLoader());
        }
        isSet = source.readInt();
        if (isSet == 1){
            source.readTypedList(this.friends, FacebookFriend.CREATOR);
        }
        privacy = source.readString();
    }

    @Override
    public void clear() {
        super.clear();
        place = null;
        if (friends != null) {
            friends.clear();
        }
        privacy = null;
    }

    public void setPrivacy(String privacy) {
        this.privacy = privacy;
    }

    public String getPrivacy() {
        return privacy;
    }

    public boolean hasPlace() {
        return place != null;
    }

    public boolean hasFriends() {
        return (friends != null) && friends.size() > 0;
    }

    public void setFriends(ArrayList<FacebookFriend> friends) {
        this.friends = friends;
    }

    public void setPlace(FacebookPlace place) {
        this.place = place;
    }

    public FacebookPlace getPlace() {
        return place;
    }

    public ArrayList<FacebookFriend> getFriends() {
        return friends;
    }

    @Override
    public JSONObject toJSON() {
        JSONObject jsonObject = super.toJSON();

        try {

            jsonObject.putOpt(PRIVACY,privacy);
            if (place != null && place.getId() != null) {
                jsonObject.put(PLACE,place.getId());
            }
            if(friends != null && friends.size() > 0) {
                String friendsIds = "";
                for (int i = 0; i < friends.size(); i++) {
                    if (friendsIds.length() > 0){
                        friendsIds += ",";
                    }
                    friendsIds += friends.get(i).getId();
                }
                jsonObject.put(FRIENDS,friendsIds);
            }
        } catch (JSONException e) {
            Log.e("OBVARA ANDROID ", "Caught Exception", e);
            Crashlytics.logException(e);
        }

        return jsonObject;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        // Each optional field is preceded by a 1 or 0 flag telling the reader whether data
        // follows; a null friends list is read back as the empty default list.
        parcel.writeInt((place != null) ? 1 : 0);
        if (place != null) {
            parcel.writeParcelable(place,flags);
        }
        parcel.writeInt((friends != null) ? 1 : 0);
        if (friends != null) {
            parcel.writeTypedList(friends);
        }
        parcel.writeString(privacy);
    }

    /**
     * Android uses this to rebuild instances from a Parcel through the Parcel constructor.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public FacebookPostCustomizations createFromParcel(Parcel in) {
            return new FacebookPostCustomizations(in);
        }

        public FacebookPostCustomizations[] newArray(int size) {
            return new FacebookPostCustomizations[size];
        }
    };

    @Override
    public void preprocess() {
        super.preprocess();

        if (privacy == null) {
            FacebookPlugin facebookPlugin = (FacebookPlugin) MitoEngine.getInstance(getContext()).getPluginByKind(FacebookPlugin.KIND);
            privacy = facebookPlugin.valueForKey("privacy", FacebookPlugin.DEFAULT_PRIVACY_PREF.name());
        }

    }
}
