/*
 * Builds a GET listing the organizations of a user, with the same two-string input order as the
 * user-information request.
 */
package com.obvara.android.obvara.api.request;

import android.net.Uri;
import android.os.Bundle;

import com.obvara.android.obvara.http.HttpHelper;
import com.obvara.android.obvara.http.UriBuilder;

import org.json.JSONException;

public class GetUserOrganizationsRequest extends Request {

    @Override
    protected Bundle createRequest(String... params) throws JSONException {
        // Index 0 is the user id and index 1 the token; both are required.
        String user_id = params[0];
        String access_token = params[1];

        // Only the user id fills the path.
        Uri uri = UriBuilder.buildUri("user/{userId}/organization", user_id);
        Bundle headers = new Bundle();
        headers.putString("Obvara-AccessToken", access_token);
        Bundle bundle = new Bundle();
        bundle.putParcelable("com.obvara.android.arg.uri", uri);
        bundle.putParcelable("com.obvara.android.arg.headers", headers);
        bundle.putString("HTTP_VERB", HttpHelper.Verbs.GET.name());
        return bundle;
    }
}
