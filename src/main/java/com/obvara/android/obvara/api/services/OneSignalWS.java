/*
 * Background HTTP worker that registers this device for OneSignal push notifications with the
 * backend. buildNotificationRegistrationRequest combines the access token and user id from the
 * authentication manager, the device UUID from DeviceManager, and the OneSignal user id given by
 * the caller. handleResponse only checks that a 200 body parses as JSON and logs a parse failure.
 */
package com.obvara.android.obvara.api.services;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.obvara.android.obvara.api.RequestsHelper;
import com.obvara.android.obvara.authentication.AuthenticationManager;
import com.obvara.android.obvara.authentication.AuthenticationManagerFactory;
import com.obvara.android.obvara.device.DeviceManager;
import com.obvara.android.obvara.http.HttpIntentService;
import com.obvara.android.obvara.http.HttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class OneSignalWS extends HttpIntentService{

    public static final String ONE_SIGNAL_WS = "OneSignalWS";

    public OneSignalWS(){
        super(ONE_SIGNAL_WS);
    }

    @Override
    public void handleResponse(HttpResponse response) {
        // Null responses and non-200 statuses are dropped without any log or broadcast.
        if (response != null && response.getCode() == 200) {
            try {
                // Only checks that the response is valid JSON
                new JSONObject(response.getData());
            } catch (JSONException e) {
                Crashlytics.getInstance().core.logException(e);
                Log.e("OBVARA ANDROID ", e.toString());
            }
        }
    }

    /**
     * oneSignalUserID is passed through unchanged, while the other three values are read from the
     * managers on every call.
     */
    public static Bundle buildNotificationRegistrationRequest(Context context, String oneSignalUserID){
        AuthenticationManager authenticationManager;
        String accessToken;
        String userID;
        DeviceManager deviceManager;
        String uuid;


        authenticationManager = AuthenticationManagerFactory.getAuthenticationManager(context);
        accessToken = authenticationManager.getAccessToken();
        userID = authenticationManager.getUserID();
        deviceManager= DeviceManager.getInstance(context);
        uuid = deviceManager.getDeviceUUID();

        return RequestsHelper.registerOneSignal(accessToken,userID, uuid, oneSignalUserID);
    }


}
