/*
 * Requests the base URL and broadcasts whatever response arrives, whether a success or the empty
 * error response. Receivers decide what the response means. buildRequest prepares the params
 * bundle from the current access token.
 */
package com.obvara.android.mito.http.webservice;

import android.content.Context;
import android.os.Bundle;

import com.obvara.android.mito.authentication.AuthenticationManager;
import com.obvara.android.mito.authentication.AuthenticationManagerFactory;
import com.obvara.android.mito.helpers.MitoBroadcastSender;
import com.obvara.android.mito.http.ObvaraResponse;
import com.obvara.android.mito.http.HttpIntentService;
import com.obvara.android.mito.webservice.WSHelper;

import org.json.JSONException;

public class GetBaseURLWS extends HttpIntentService {
    public static final String GET_BASE_URL_WS = "GetBaseURLWS";

    public GetBaseURLWS() {
        super(GET_BASE_URL_WS);
    }

    public GetBaseURLWS(String name) {
        super(name);
    }

    @Override
    public void handleResponse(ObvaraResponse response) throws JSONException {
        // There is no status check here, so receivers must inspect the response code themselves.
        MitoBroadcastSender.sendGetBaseURLBroadcast(getApplicationContext(), response);
    }

    /**
     * Reads the access token from the authentication manager and returns the params bundle that
     * WSHelper builds around it.
     */
    public static Bundle buildRequest(Context context) {
        AuthenticationManager am = AuthenticationManagerFactory.getAuthenticationManager(context);
        String token = am.getAccessToken();

        return WSHelper.getObvaraBaseURLRequest(token);
    }
}
