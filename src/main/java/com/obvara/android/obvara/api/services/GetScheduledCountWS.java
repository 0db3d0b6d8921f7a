/*
 * Background HTTP worker that fetches the scheduled count for the current profile's group and
 * stores it on that group. buildRequest takes the token and user id from the authentication
 * manager and the organization and group ids from the current profile. handleResponse reads
 * "count" and "group_id" from the body, writes the count through GroupsDAO and broadcasts the
 * change.
 */
package com.obvara.android.obvara.api.services;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.obvara.android.obvara.UserProfileManager;
import com.obvara.android.obvara.api.RequestsHelper;
import com.obvara.android.obvara.authentication.AuthenticationManager;
import com.obvara.android.obvara.authentication.AuthenticationManagerFactory;
import com.obvara.android.obvara.dao.GroupsDAO;
import com.obvara.android.obvara.helpers.BroadcastSender;
import com.obvara.android.obvara.http.HttpIntentService;
import com.obvara.android.obvara.http.HttpResponse;
import com.obvara.android.obvara.profile.Profile;

import org.json.JSONException;
import org.json.JSONObject;

public class GetScheduledCountWS extends HttpIntentService {

    /**
     * Created in onCreate, so it exists before any response is handled.
     */
    private GroupsDAO groupsDAO;

    public static final String GET_SCHEDULED_COUNT = "GetScheduledCount";

    /**
     * Package-private key names for this response, distinct from the shared ResponseParams
     * interface in the params package.
     */
    interface ResponseParams{
        String COUNT = "count";
        String GROUP_ID = "group_id";
    }

    public GetScheduledCountWS(){
        super(GET_SCHEDULED_COUNT);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        groupsDAO = new GroupsDAO(getApplicationContext());
    }

    @Override
    public void handleResponse(HttpResponse response) {
        // The status code is not checked. A body that is not JSON, or that lacks either key,
        // throws JSONException, which is logged; in that case no count changes and no broadcast is
        // sent.
        try{
            JSONObject json = new JSONObject(response.getData());
            int count = json.getInt(ResponseParams.COUNT);
            String groupID = json.getString(ResponseParams.GROUP_ID);
            groupsDAO.getGroupByID(groupID).setScheduledCount(count);

            BroadcastSender.updateScheduledCount(getApplicationContext());
        } catch (JSONException ex){
            Log.e("OBVARA ANDROID ",ex.toString());
            Crashlytics.getInstance().core.logException(ex);
        }
    }

    public static Bundle buildRequest(Context context) {
        AuthenticationManager authenticationManager = AuthenticationManagerFactory.getAuthenticationManager(context);
        String token = authenticationManager.getAccessToken();
        String userId = authenticationManager.getUserID();

        UserProfileManager userProfileManager = UserProfileManager.getInstance(context);
        Profile profile = userProfileManager.getCurrentProfile();

        String organizationID = profile.getOrganizationID();
        String groupID = profile.getGroupID();

        return RequestsHelper.getScheduledCountRequest(token, userId,organizationID,groupID);
    }
}
