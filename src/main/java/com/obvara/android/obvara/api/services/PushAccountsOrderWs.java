/*
 * Sends the user's account ordering for an organization and group to the server through an intent
 * service. buildOrderRequest packs the stored access token and user ID with the given IDs and
 * orders JSON into a request Bundle for the caller to submit. handleResponse only logs a warning
 * to Crashlytics when the reply code is not 200.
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

public class PushAccountsOrderWs extends HttpIntentService {
    public static final String PUSH_ACCOUNT_ORDER   = "PushAccountsOrder";

    public PushAccountsOrderWs() {
        super("PushAccountsOrder");
    }

    @Override
    public void handleResponse(HttpResponse httpResponse) {
        // Only 200 counts as success, so a 201 or 204 reply would also be logged as a failure.
        if (httpResponse.getCode() != 200) {
            Crashlytics.getInstance().core.log(Log.WARN, "OBVARA ANDROID ", "Accounts order is not setted: " + httpResponse.getData());
        }
    }

    public static Bundle buildOrderRequest(Context context, String organizationId, String groupId, String ordersJson) {
        AuthenticationManager authenticationManager = AuthenticationManagerFactory.getAuthenticationManager(context);
        return RequestsHelper.getAccountsOrderRequest(authenticationManager.getAccessToken(), authenticationManager.getUserID(), organizationId, groupId, ordersJson);
    }
}
