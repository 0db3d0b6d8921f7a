/*
 * Fetches user information using the access token and the device locale. On a 200 body without an
 * error key, it passes the data to MitoVersionManager; an error value is logged, and other codes
 * are ignored.
 */
package com.obvara.android.mito.http.webservice;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.obvara.android.mito.authentication.AuthenticationManager;
import com.obvara.android.mito.authentication.AuthenticationManagerFactory;
import com.obvara.android.mito.helpers.MitoVersionManager;
import com.obvara.android.mito.http.ObvaraResponse;
import com.obvara.android.mito.http.HttpIntentService;
import com.obvara.android.mito.http.HttpLoader;
import com.obvara.android.mito.webservice.WSHelper;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class GetNetworkInformationWS extends HttpIntentService {
    public static final String GET_USER_INFORMATION_WS = "GetUserInformationWS";

    public GetNetworkInformationWS() {
        super(GET_USER_INFORMATION_WS);
    }

    @Override
    public void handleResponse(ObvaraResponse response) throws JSONException {
        JSONObject json;
        if (response.getCode() == HttpLoader.RESULT_OK) {
            json = new JSONObject(response.getData());

            if (!json.has(HttpIntentService.ERROR)) {
                // The parsed object is serialized again, so the manager receives JSON text
                // produced by JSONObject rather than the original body string.
                MitoVersionManager.getInstance(getApplicationContext()).handleObvaraUserInformationResponse(json.toString());
            } else {
                Log.e("OBVARA ANDROID ", json.get(HttpIntentService.ERROR).toString());
            }
        }
    }

    public static Bundle buildRequest(Context context) {
        // locale.toString() yields forms such as "en_US", and that string is what goes into the
        // request.
        Locale locale = context.getResources().getConfiguration().locale;

        AuthenticationManager am = AuthenticationManagerFactory.getAuthenticationManager(context);
        String token = am.getAccessToken();

        // Combines the token and locale into the params bundle that WSHelper builds.
        return WSHelper.getObvaraUserInformationRequest(token, locale.toString());
    }
}
