package com.obvara.android.obvara.helpers;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores the user-information answer of the server (GET user/{id}, also returned by the page
 * activate/deactivate calls): its groups with their organizations, plans, actions, preferences and
 * network accounts, the active group's profile, and the user's own fields.
 */
public class UserResponseManager {

    private static UserResponseManager mInstance;
    private final GroupsResponseHandler groupsResponseHandler;
    private final UserProfileResponseManager userProfileResponseManager;

    public static synchronized UserResponseManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new UserResponseManager(context.getApplicationContext());
        }
        return mInstance;
    }

    private UserResponseManager(Context context) {
        groupsResponseHandler = new GroupsResponseHandler(context);
        userProfileResponseManager = new UserProfileResponseManager(context);
    }

    /**
     * Groups go first so the user's keepme_updated flag reaches the default groups it owns.
     *
     * @return false when there is no text, it is not a JSON object, or no group of it became the
     * active one.
     */
    public synchronized boolean handleObvaraUserInformationResponse(String json) {
        if (json == null) {
            return false;
        }
        try {
            JSONObject userInformation = new JSONObject(json);
            boolean activeGroupFound = groupsResponseHandler.handleGroupsArrayResponse(userInformation);
            userProfileResponseManager.handleUserProfileInformation(userInformation);
            return activeGroupFound;
        } catch (JSONException e) {
            Log.e("OBVARA ANDROID ", "Caught Exception", e);
            Crashlytics.getInstance().core.logException(e);
            return false;
        }
    }
}
