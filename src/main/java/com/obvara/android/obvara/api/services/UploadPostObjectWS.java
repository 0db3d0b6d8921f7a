/*
 * Handles the server reply to a post object upload. processIntent records the local post ID
 * carried by the incoming intent. On code 201, handleResponse broadcasts success with the response
 * data. On any other code it broadcasts failure and logs an error to Crashlytics. Both broadcasts
 * carry that local post ID.
 */
package com.obvara.android.obvara.api.services;

import android.content.Intent;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.obvara.android.obvara.helpers.BroadcastSender;
import com.obvara.android.obvara.http.HttpIntentService;
import com.obvara.android.obvara.http.HttpResponse;

public class UploadPostObjectWS extends HttpIntentService {
    public static final String LOCAL_POST_ID    = "localPostID";
    public static final String DATA             = "data";
    private static final String UPLOAD_POST_OBJECT_WS = "UploadPostObject";
    /**
     * Holds the ID from the most recently processed intent, and is null if that intent had no
     * LOCAL_POST_ID extra.
     */
    private String localPostID;

    public UploadPostObjectWS() {
        super(UPLOAD_POST_OBJECT_WS);
    }

    @Override
    public void handleResponse(HttpResponse httpResponse) {
        if (httpResponse.getCode() == 201) {
            BroadcastSender.sendSuccessPostObjectUploadResponse(getApplicationContext(), localPostID, httpResponse.getData());
        } else {
            BroadcastSender.sendFailPostObjectUploadResponse(getApplicationContext(), localPostID, httpResponse.getData());
            String logMessage = "Post object upload fail: " + httpResponse.getData();
            Crashlytics.getInstance().core.log(Log.ERROR, "OBVARA ANDROID ", logMessage);
        }
    }

    @Override
    protected void processIntent(Intent intentToProcess) {
        localPostID = intentToProcess.getStringExtra(LOCAL_POST_ID);
    }
}
