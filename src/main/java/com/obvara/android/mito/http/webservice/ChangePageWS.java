/*
 * Posts a page change and remembers the intent's "name" extra as kind. A 200 body without an error
 * key is broadcast as updated pages info tagged with that kind, and an error value is logged.
 */
package com.obvara.android.mito.http.webservice;

import android.content.Intent;
import android.util.Log;

import com.obvara.android.mito.helpers.MitoBroadcastSender;
import com.obvara.android.mito.http.ObvaraResponse;
import com.obvara.android.mito.http.HttpIntentService;
import com.obvara.android.mito.http.HttpLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePageWS extends HttpIntentService {
    public static final String CHANGE_PAGE_WS = "ChangePageWS";
    private String kind;

    public interface Params {
        public static final String KIND = "name";
    }

    public ChangePageWS() {
        super(CHANGE_PAGE_WS);
    }

    public ChangePageWS(String name) {
        super(name);
    }

    @Override
    public void handleResponse(ObvaraResponse response) throws JSONException {
        // Non-200 responses, including the base class's empty error response, produce no broadcast
        // and no log.
        JSONObject json;
        if (response.getCode() == HttpLoader.RESULT_OK) {
            json = new JSONObject(response.getData());

            if (!json.has(HttpIntentService.ERROR)) {
                MitoBroadcastSender.sendUpdatePagesInfoBroadcast(getApplicationContext(), json, this.kind);
            } else {
                Log.e("OBVARA ANDROID ", json.get(HttpIntentService.ERROR).toString());
            }
        }
    }

    /**
     * Runs before the request is sent, so kind is already set when handleResponse uses it; a
     * missing extra leaves it null.
     */
    @Override
    protected void processIntent(Intent intent) {
        this.kind = intent.getStringExtra(Params.KIND);
    }
}
