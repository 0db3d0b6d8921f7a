/*
 * Builds a PUT with no body to a user's lead-status path, with the status segment fixed to "open".
 */
package com.obvara.android.obvara.api.request;

import android.net.Uri;
import android.os.Bundle;

import com.obvara.android.obvara.http.HttpHelper;
import com.obvara.android.obvara.http.UriBuilder;

import org.json.JSONException;

public class GetInviteMeRequest extends Request {

    @Override
    protected Bundle createRequest(String... params) throws JSONException {
        // Unlike most requests here, the user id comes first and the token second.
        String user_id = params[0];
        String access_token = params[1];

        // The literal "open" supplies the second path value.
        Uri uri = UriBuilder.buildUri("hubspot/user/{userId}/lead/status/{status}", user_id, "open");
        Bundle headers = new Bundle();
        headers.putString("Obvara-AccessToken", access_token);
        Bundle bundle = new Bundle();
        bundle.putParcelable("com.obvara.android.arg.uri", uri);
        bundle.putParcelable("com.obvara.android.arg.headers", headers);
        bundle.putString("HTTP_VERB", HttpHelper.Verbs.PUT.name());
        return bundle;
    }
}
