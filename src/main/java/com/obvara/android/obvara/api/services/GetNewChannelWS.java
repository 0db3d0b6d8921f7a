/*
 * Background HTTP worker for the new-channel call: buildRequest hands the user and device ids to
 * RequestsHelper, and handleResponse forwards the whole response in a broadcast without checking
 * its status.
 */
package com.obvara.android.obvara.api.services;

import android.os.Bundle;

import com.obvara.android.obvara.api.RequestsHelper;
import com.obvara.android.obvara.helpers.BroadcastSender;
import com.obvara.android.obvara.http.HttpIntentService;
import com.obvara.android.obvara.http.HttpResponse;

public class GetNewChannelWS extends HttpIntentService {

    public static final String GET_BASE_URL_WS = "GetNewChannelWS";

    public GetNewChannelWS() {
        super(GET_BASE_URL_WS);
    }

    /**
     * Lets a caller or subclass choose the worker name.
     */
    public GetNewChannelWS(String name) {
        super(name);
    }

    @Override
    public void handleResponse(HttpResponse response) {
        BroadcastSender.sendNewChannelBroadcast(getApplicationContext(), response);
    }

    public static Bundle buildRequest(String userId, String deviceId){
        return RequestsHelper.getObvaraNewChannelURLRequest(userId, deviceId);
    }

}
