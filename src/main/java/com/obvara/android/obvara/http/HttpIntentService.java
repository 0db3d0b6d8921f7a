package com.obvara.android.obvara.http;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

/**
 * Base for services that send one request per intent: the intent's data is the URI and its
 * "params" extra the request Bundle built by RequestsHelper. Subclasses get the result, whatever
 * its status, through handleResponse; without a connection it has code 0 and no data.
 */
public abstract class HttpIntentService extends IntentService {

    public HttpIntentService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs before the request so subclasses can store their own extras for handleResponse.
        processIntent(intent);

        Bundle params = intent.getBundleExtra("params");
        final HttpResponse[] result = {null};
        HttpHelper.executeRequest(intent.getData(),
                HttpHelper.Verbs.valueOf(params.getString("HTTP_VERB")),
                params.getBundle("com.obvara.android.arg.query.params"),
                params.getBundle("com.obvara.android.arg.body.params"),
                params.getBundle("com.obvara.android.arg.headers"),
                new ResponseCallBack() {
                    @Override
                    public void onSuccessful(HttpResponse response) {
                        result[0] = response;
                    }

                    @Override
                    public void onFailed(HttpResponse response) {
                        result[0] = response;
                    }

                    @Override
                    public void onServerError(HttpResponse response) {
                        result[0] = response;
                    }

                    @Override
                    public void onNoConnection(HttpResponse response) {
                        result[0] = response;
                    }
                });
        handleResponse(result[0]);
    }

    protected void processIntent(Intent intent) {
    }

    public abstract void handleResponse(HttpResponse response);
}
