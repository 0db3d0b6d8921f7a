/*
 * Posts a keep-me-updated change. A 200 body without an error key is broadcast as updated pages
 * info; an error key or any other code flips the stored keep-me-updated preference.
 */
package com.obvara.android.mito.http.webservice;

import com.obvara.android.mito.MitoUserPreferencesDatabase;
import com.obvara.android.mito.helpers.MitoBroadcastSender;
import com.obvara.android.mito.http.ObvaraResponse;
import com.obvara.android.mito.http.HttpIntentService;
import com.obvara.android.mito.http.HttpLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeKeepMeUpdateWS extends HttpIntentService {
    public static final String CHANGE_KEEP_ME_UPDATE = "ChangeKeepMeUpdate";

    public ChangeKeepMeUpdateWS() { super(CHANGE_KEEP_ME_UPDATE); }

    @Override
    public void handleResponse(ObvaraResponse response) throws JSONException {
        JSONObject json;
        if (response.getCode() == HttpLoader.RESULT_OK) {
            // A body that is not JSON throws here. The base class then logs it, and neither the
            // broadcast nor the revert runs.
            json = new JSONObject(response.getData());

            if (!json.has(HttpIntentService.ERROR)) {
                MitoBroadcastSender.sendUpdatePagesInfoBroadcast(getApplicationContext(), json, "");
            } else {
                this.revertStateKeepMeUpdate();
            }
        } else {
            this.revertStateKeepMeUpdate();
        }
    }

    /**
     * Negates whatever value is stored, so true becomes false and false becomes true; it never
     * sets a fixed value.
     */
    private void revertStateKeepMeUpdate () {
        MitoUserPreferencesDatabase sharePreferencesManager = new MitoUserPreferencesDatabase(getApplicationContext());
        boolean keepMeUpdated = sharePreferencesManager.isKeepMeUpdated();
        sharePreferencesManager.setKeepMeUpdated(!keepMeUpdated);
    }
}
