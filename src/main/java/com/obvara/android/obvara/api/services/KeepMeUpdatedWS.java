/*
 * Background HTTP worker that turns a user's update subscription on or off. The two builders read
 * the same token and user id from the authentication manager and differ only in which
 * RequestsHelper request they return. handleResponse sends nothing back to the app and only logs
 * when a 200 body lacks a usable "updates" value.
 */
package com.obvara.android.obvara.api.services;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.obvara.android.obvara.api.RequestsHelper;
import com.obvara.android.obvara.authentication.AuthenticationManager;
import com.obvara.android.obvara.authentication.AuthenticationManagerFactory;
import com.obvara.android.obvara.http.HttpIntentService;
import com.obvara.android.obvara.http.HttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class KeepMeUpdatedWS extends HttpIntentService {

    public static final String KEEP_ME_UPDATED = "KeepMeUpdatedWS";
    public static final String UPDATES_KEY = "updates";

    public KeepMeUpdatedWS() {
        super(KEEP_ME_UPDATED);
    }

    @Override
    public void handleResponse(HttpResponse response) {
        // A null response, or any status other than 200, is ignored without logging.
        if (response != null && response.getCode() == 200) {
            try {
                JSONObject json = new JSONObject(response.getData());
                // isNull is true both when "updates" is missing and when it holds JSON null, so
                // either case is logged at error level; the value itself is never used.
                if (json.isNull(UPDATES_KEY)) {
                     Crashlytics.getInstance().core.log(Log.ERROR, "OBVARA ANDROID ", "No update value for updates service.");
                }
            } catch (JSONException e) {
                Crashlytics.getInstance().core.logException(e);
                Log.e("OBVARA ANDROID ", e.toString());
            }
        }
    }

    public static Bundle buildUpdatesOffRequest(Context context) {
        AuthenticationManager authenticationManager = AuthenticationManagerFactory.getAuthenticationManager(context);
        String accessToken = authenticationManager.getAccessToken();
        String uid = authenticationManager.getUserID();

        return RequestsHelper.getKeepMeUpdatedOffRequest(accessToken, uid);
    }

    public static Bundle buildUpdatesOnRequest(Context context) {
        AuthenticationManager authenticationManager = AuthenticationManagerFactory.getAuthenticationManager(context);
        String accessToken = authenticationManager.getAccessToken();
        String uid = authenticationManager.getUserID();
        return RequestsHelper.getKeepMeUpdatedOnRequest(accessToken, uid);
    }
}
