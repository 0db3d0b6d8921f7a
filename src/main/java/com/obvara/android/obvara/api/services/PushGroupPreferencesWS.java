/*
 * Sends a group's preference JSON to the server through an intent service. doRequest is the entry
 * point: it switches to the application context and calls buildRequest. buildRequest fetches the
 * access token and user ID from the authentication manager and packs them with the organization
 * ID, group ID and preferences into a request Bundle. doRequest then starts this service with that
 * Bundle attached, and handleResponse only logs replies other than 200 to Crashlytics as warnings.
 */
package com.obvara.android.obvara.api.services;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.obvara.android.obvara.api.RequestsHelper;
import com.obvara.android.obvara.authentication.AuthenticationManager;
import com.obvara.android.obvara.authentication.AuthenticationManagerFactory;
import com.obvara.android.obvara.http.HttpIntentService;
import com.obvara.android.obvara.http.HttpResponse;

import org.json.JSONObject;

/**
 * Pushes the preferences of a group to the server.
 */
public class PushGroupPreferencesWS extends HttpIntentService {
    public static final String PUSH_USER_PREFERENCES_WS = "PushUserPreferencesWS";

    public PushGroupPreferencesWS() {
        super(PUSH_USER_PREFERENCES_WS);
    }

    /**
     * Lets a caller pass its own service name to the base class; the no-argument constructor uses
     * PUSH_USER_PREFERENCES_WS instead.
     */
    public PushGroupPreferencesWS(String p_name) {
        super(p_name);
    }

    /**
     * Handles the response of the request.
     * It is assumed that any response different to OK is an error, which is logged.
     *
     * @param httpResponse response of the call to the web service.
     */
    @Override
    public void handleResponse(HttpResponse httpResponse) {
        if (httpResponse.getCode() != 200) {
            Crashlytics.getInstance().core.log(Log.WARN, "OBVARA ANDROID ", "Preferences are not setted: " + httpResponse.getData());
        }
    }

    private static Bundle buildRequest(Context context, String organizationId, String groupId, JSONObject preferences) {
        AuthenticationManager authenticationManager = AuthenticationManagerFactory.getAuthenticationManager(context);
        return RequestsHelper.getPushGroupPreferencesRequest(authenticationManager.getAccessToken(), authenticationManager.getUserID(), organizationId, groupId, preferences);
    }

    public static void doRequest(Context context, String organizationId, String groupId, JSONObject preferences) {
        // The intent, the request and the start call all use the application context, so a
        // short-lived caller such as an Activity is not held by them.
        Context appContext = context.getApplicationContext();
        Intent intent = new Intent(appContext, PushGroupPreferencesWS.class);
        Bundle arguments = PushGroupPreferencesWS.buildRequest(appContext, organizationId, groupId, preferences);
        // The request URI is taken from the Bundle and set as the intent data, while the whole
        // Bundle is attached under the params extra.
        intent.setData((Uri) arguments.getParcelable("com.obvara.android.arg.uri"));
        intent.putExtra("params", arguments);
        appContext.startService(intent);
    }
}
