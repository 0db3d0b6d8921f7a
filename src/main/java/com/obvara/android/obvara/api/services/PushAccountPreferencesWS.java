package com.obvara.android.obvara.api.services;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.obvara.android.obvara.UserProfileManager;
import com.obvara.android.obvara.api.RequestsHelper;
import com.obvara.android.obvara.authentication.AuthenticationManager;
import com.obvara.android.obvara.authentication.AuthenticationManagerFactory;
import com.obvara.android.obvara.http.HttpIntentService;
import com.obvara.android.obvara.http.HttpResponse;
import com.obvara.android.obvara.profile.Profile;

import org.json.JSONObject;

/**
 * Sends an account's push preferences for the current profile's organization and group. A non-200
 * reply is only logged as a warning; no broadcast is sent.
 */
public class PushAccountPreferencesWS extends HttpIntentService {

    public static final String STORE_PLUGINS_PREFERENCES_WS = "PushAccountPreferencesWS";


    public interface Params {
        String PREFERENCES = "preferences";
    }


    public PushAccountPreferencesWS() {
        super(STORE_PLUGINS_PREFERENCES_WS);
    }

    /**
     * Takes a service name; the no-argument constructor uses STORE_PLUGINS_PREFERENCES_WS.
     */
    public PushAccountPreferencesWS(String tag) {
        super(tag);
    }


    /**
     * Handle the intent response from WS
     */
    @Override
    public void handleResponse(HttpResponse response) {
        // verifies HTTP status
        if (response.getCode() != 200) {
            //An error occurred
            Crashlytics.getInstance().core.log(Log.WARN,"OBVARA ANDROID ","Preferences are not setted: " + response.getData());
        }
    }

    /**
     * creates an push account preferences request.
     *
     * @param context A context object used to get the current user and profile.
     * @param preferences A json object containing every configuration property for the push preferences.
     * @param networkId The account's network, given as its kind, such as "twitter".
     * @param networkUserId The account's id on that network.
     * @return a request push account configuration request
     */
    public static Bundle buildRequest(Context context, JSONObject preferences, String networkId, String networkUserId) {
        // Token, user and profile are read when the request is built, so it targets whichever
        // profile is current then.
        AuthenticationManager authenticationManager = AuthenticationManagerFactory.getAuthenticationManager(context);
        String token = authenticationManager.getAccessToken();
        String userId = authenticationManager.getUserID();

        UserProfileManager userProfileManager = UserProfileManager.getInstance(context);
        Profile profile = userProfileManager.getCurrentProfile();

        String organizationID = profile.getOrganizationID();
        String groupID = profile.getGroupID();

        // preferences, networkId and networkUserId are passed on unchanged.
        return RequestsHelper.getPushAccountPreferencesRequest(token, userId,organizationID,groupID, preferences, networkId, networkUserId );
    }

}
