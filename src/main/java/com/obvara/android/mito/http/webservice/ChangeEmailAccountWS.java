/*
 * Posts an email-account change and, on a 200 status, passes the raw response body to
 * MitoVersionManager as user information. Any other code, including the base class's empty error
 * response, is ignored.
 */
package com.obvara.android.mito.http.webservice;

import com.obvara.android.mito.helpers.MitoVersionManager;
import com.obvara.android.mito.http.ObvaraResponse;
import com.obvara.android.mito.http.HttpIntentService;
import com.obvara.android.mito.http.HttpLoader;

import org.json.JSONException;

public class ChangeEmailAccountWS extends HttpIntentService {
    public static final String CHANGE_EMAIL_ACCOUNT_WS = "ChangeEmailAccountWS";
    private String kind;

    /**
     * Keys for the request fields; note that KIND maps to the string "name".
     */
    public interface Params {
        public static final String ACTIVE_USER = "activeUser";
        public static final String ID = "id";
        public static final String KIND = "name";
    }

    public ChangeEmailAccountWS() {
        super(CHANGE_EMAIL_ACCOUNT_WS);
    }

    public ChangeEmailAccountWS(String name) {
        super(name);
    }

    @Override
    public void handleResponse(ObvaraResponse response) throws JSONException {
        // The body is forwarded without being parsed or checked for an error key.
        if (response.getCode() == HttpLoader.RESULT_OK) {
            MitoVersionManager mitoVersionManager = MitoVersionManager.getInstance(getApplicationContext());
            mitoVersionManager.handleObvaraUserInformationResponse(response.getData());
        }
    }
}
