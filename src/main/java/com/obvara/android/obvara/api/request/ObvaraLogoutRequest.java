/*
 * Builds a POST to the user's logout path with no body, carrying the token only as a header.
 */
package com.obvara.android.obvara.api.request;

import android.net.Uri;
import android.os.Bundle;

import com.obvara.android.obvara.http.HttpHelper;
import com.obvara.android.obvara.http.UriBuilder;

import org.json.JSONException;

public class ObvaraLogoutRequest extends Request {

    public final static String LOGOUT = "logout";

    @Override
    protected Bundle createRequest(String... params) throws JSONException {
        // Here the token comes first and the user id second, the opposite of the two-argument user
        // lookups.
        String accessToken = params[0];
        String user_id = params[1];

        Uri uri = UriBuilder.buildUri("user/{userId}/logout", user_id);

        Bundle headers = new Bundle();
        headers.putString("Obvara-AccessToken", accessToken);

        // No body bundle is stored, so the POST carries only the URI, the header and the verb.
        Bundle args = new Bundle();
        args.putParcelable("com.obvara.android.arg.uri", uri);
        args.putParcelable("com.obvara.android.arg.headers", headers);
        args.putString("HTTP_VERB", HttpHelper.Verbs.POST.name());
        return args;
    }
}
