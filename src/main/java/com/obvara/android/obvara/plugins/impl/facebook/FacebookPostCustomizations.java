/*
 * Holds the per-post Facebook choices (privacy, place and tagged friends) and writes them into the
 * post's JSON. The constructor and clear() reset everything and take the account's privacy as the
 * starting value. After that, setPrivacy marks an explicit user choice, and updatePrivacy becomes
 * a no-op once that mark is set. clone() gives the copy its own friends list and place, so
 * clearing or editing one copy leaves the other alone.
 */
package com.obvara.android.obvara.plugins.impl.facebook;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.obvara.android.obvara.model.socialaccounts.FacebookAccount;
import com.obvara.android.obvara.model.socialaccounts.SocialAccount;
import com.obvara.android.obvara.plugins.impl.facebook.ui.friends.FacebookFriend;
import com.obvara.android.obvara.plugins.impl.facebook.ui.places.FacebookPlace;
import com.obvara.android.obvara.post.MitoNetworkPostCustomizations;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookPostCustomizations extends MitoNetworkPostCustomizations {

    private final String PLACE = "place";
    private final String PRIVACY = "privacy";
    private final String FRIENDS = "friends";

    private FacebookPlace place = null;
    private String privacy;
    /**
     * Starts as an ArrayList, and setFriends only accepts ArrayList, which keeps the ArrayList
     * cast made by callers of getFriends valid while the list is non-null.
     */
    private List<FacebookFriend> friends = new ArrayList<>();
    /**
     * True only after setPrivacy; it lets a user's choice survive later updatePrivacy calls until
     * clear() runs.
     */
    private boolean privacyHasChanged;

    public FacebookPostCustomizations(Context context, SocialAccount account) {
        super(context, account);
        clear();
    }

    @Override
    public void clear() {
        super.clear();

        place = null;
        privacyHasChanged = false;

        // friends can be null after setFriends(null), so the check avoids a NullPointerException.
        if (friends != null) {
            friends.clear();
        }

        // Privacy goes back to the account's own setting, so a cleared post starts with the
        // account default.
        privacy = getSocialAccount().getPrivacy();
    }

    public void updatePrivacy(String privacy) {
        // Skipped once the user has picked a privacy: if setPrivacy("SELF") ran first,
        // updatePrivacy("EVERYONE") leaves SELF in place.
        if (!privacyHasChanged) {
            this.privacy = privacy;
        }
    }

    public void setPrivacy(String privacy) {
        this.privacy = privacy;
        privacyHasChanged = true;
    }

    public boolean isPrivacyChanged() {
        return privacyHasChanged;
    }

    public String getPrivacy() {
        return this.privacy;
    }

    public boolean hasPlace() {
        return place != null;
    }

    public boolean hasFriends() {
        // A null list and an empty list both count as no friends.
        return friends != null && friends.size() > 0;
    }

    public void setFriends(ArrayList<FacebookFriend> friends) {
        // Stores the caller's list itself, not a copy, so later changes to that list show up here.
        this.friends = friends;
    }

    public void setPlace(FacebookPlace place) {
        this.place = place;
    }

    public FacebookPlace getPlace() {
        return this.place;
    }

    public List<FacebookFriend> getFriends() {
        return friends;
    }

    @Override
    public MitoNetworkPostCustomizations clone() throws CloneNotSupportedException {
        FacebookPostCustomizations result = (FacebookPostCustomizations) super.clone();

        // A new list holds the same friend objects. Without it, the clone and the original would
        // share one list, and clear() on either would empty both.
        ArrayList<FacebookFriend> friends = new ArrayList<>();
        if (this.friends != null) {
            for (FacebookFriend f : this.friends) {
                friends.add(f);
            }
        }

        result.friends = friends;

        if (place != null) {
            // The place is cloned, so editing the copy's place cannot change the original's.
            result.place = place.clone();
        }

        return result;
    }

    @Override
    public JSONObject getPostJson() {
        JSONObject result = super.getPostJson();

        try {
            // putOpt leaves out the privacy key when privacy is null.
            result.putOpt(PRIVACY, privacy);

            // A place is sent only when it has an id; a place without one adds nothing.
            if (place != null && place.getId() != null) {
                result.put(PLACE, place.getId());
            }

            // An empty or null friend list sends no friends key at all instead of an empty array.
            if (friends != null && friends.size() > 0) {
                JSONArray friendsIds = new JSONArray();

                for (FacebookFriend f : friends) {
                    friendsIds.put(f.getId());
                }

                result.put(FRIENDS, friendsIds);
            }
        } catch (JSONException e) {
            Log.e("OBVARA ANDROID ", "Caught Exception", e);
            Crashlytics.getInstance().core.logException(e);
        }

        return result;
    }

    @Override
    public FacebookAccount getSocialAccount() {
        return (FacebookAccount) mSocialAccount;
    }
}
