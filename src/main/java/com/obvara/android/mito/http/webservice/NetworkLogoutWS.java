/*
 * Sends a logout for one network and broadcasts the response tagged with the intent's "name"
 * extra. The broadcast goes out whether the response is a success or the base class's empty error
 * response.
 */
package com.obvara.android.mito.http.webservice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obvara.android.mito.authentication.AuthenticationManager;
import com.obvara.android.mito.authentication.AuthenticationManagerFactory;
import com.obvara.android.mito.helpers.MitoBroadcastSender;
import com.obvara.android.mito.http.ObvaraResponse;
import com.obvara.android.mito.http.HttpIntentService;
import com.obvara.android.mito.webservice.WSHelper;

import java.util.Locale;

import org.json.JSONException;

public class NetworkLogoutWS extends HttpIntentService {

    public static final String NETWORK_LOGOUT_WS = "NetworkLogoutWS";
    private String kind;

    public interface Params {
        String KIND = "name";
    }

    public NetworkLogoutWS() {
        super(NETWORK_LOGOUT_WS);
    }

    public NetworkLogoutWS(String name) {
        super(name);
    }

    @Override
    public void handleResponse(ObvaraResponse response) throws JSONException {
        // There is no status check; receivers get both the response code and the kind.
        MitoBroadcastSender.sendNetworkLogoutBroadcast(getApplicationContext(), response, this.kind);
    }

    /**
     * Builds the params bundle from the access token, the network and user id passed in, and the
     * device locale string, such as "en_US".
     */
    public static Bundle buildRequest (Context context, String network, String userId) {
        Locale locale = context.getResources().getConfiguration().locale;

        AuthenticationManager am = AuthenticationManagerFactory.getAuthenticationManager(context);
        String token = am.getAccessToken();

        return WSHelper.getNetworkLogoutRequest(token, network, userId, locale.toString());
    }

    @Override
    protected void processIntent(Intent intent) {
        // kind is read before the request is sent, so it is available to handleResponse; a missing
        // extra leaves it null.
        if (intent != null) {
            this.kind = intent.getStringExtra(Params.KIND);
        }
    }
}
