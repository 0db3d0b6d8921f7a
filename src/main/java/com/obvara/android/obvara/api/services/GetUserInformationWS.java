/*
 * Background HTTP worker that loads the signed-in user's information and reports progress with
 * broadcasts. doRequest sends a started broadcast, builds the request, and starts the service with
 * the request's URI as intent data and the whole bundle as the "params" extra. handleResponse
 * passes a 200 body to UserResponseManager and ends each path with one completed broadcast
 * carrying the outcome. While the service lives, a receiver registered in onCreate and removed in
 * onDestroy answers each "inflating_post_fragment_view" broadcast by sending the started broadcast
 * again.
 */
package com.obvara.android.obvara.api.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;

import com.obvara.android.obvara.api.RequestsHelper;
import com.obvara.android.obvara.authentication.AuthenticationManager;
import com.obvara.android.obvara.authentication.AuthenticationManagerFactory;
import com.obvara.android.obvara.helpers.BroadcastSender;
import com.obvara.android.obvara.helpers.UserResponseManager;
import com.obvara.android.obvara.http.HttpIntentService;
import com.obvara.android.obvara.http.HttpResponse;

public class GetUserInformationWS extends HttpIntentService {

    public static final String GET_USER_INFORMATION = "GetUserInformation";

    private BroadcastReceiver showProgressViewsBr = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BroadcastSender.sendOnUserInfoRequestStarted(getApplicationContext());
        }
    };

    public GetUserInformationWS() {
        super(GET_USER_INFORMATION);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter intentFilterInfPostFragmentView = new IntentFilter();
        intentFilterInfPostFragmentView.addAction("inflating_post_fragment_view");
        registerReceiver(showProgressViewsBr, intentFilterInfPostFragmentView);
    }

    @Override
    public void handleResponse(HttpResponse response) {
        // A non-200 status skips parsing and reports false.
        boolean successful = response.getCode() == 200;
        if (successful) {
            try {
                BroadcastSender.sendOnUserInfoRequestStarted(getApplicationContext());
                successful = UserResponseManager.getInstance(GetUserInformationWS.this).handleObvaraUserInformationResponse(response.getData());
            } catch (Throwable e) {
                BroadcastSender.sendOnUserInfoRequestCompleted(getApplicationContext(), successful);
                throw e;
            }
        }
        BroadcastSender.sendOnUserInfoRequestCompleted(getApplicationContext(), successful);
    }

    private static Bundle buildRequest(Context context) {
        AuthenticationManager authenticationManager = AuthenticationManagerFactory.getAuthenticationManager(context);
        String userId = authenticationManager.getUserID();
        String accessToken = authenticationManager.getAccessToken();
        return RequestsHelper.getUserInformationRequest(userId, accessToken);
    }

    public static void doRequest(Context context){
        context = context.getApplicationContext();
        BroadcastSender.sendOnUserInfoRequestStarted(context);
        Bundle request = GetUserInformationWS.buildRequest(context);
        // The URI is read back from the bundle under the key the request classes use for it, and
        // becomes the intent's data.
        Uri uri = request.getParcelable("com.obvara.android.arg.uri");
        Intent intent = new Intent(context, GetUserInformationWS.class);
        intent.setData(uri);
        intent.putExtra("params", request);
        context.startService(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(showProgressViewsBr);
    }
}
