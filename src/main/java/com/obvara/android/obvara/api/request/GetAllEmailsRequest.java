/*
 * Builds a GET for the email list of a group, scoped by user and organization ids. It sends only
 * the token header, with no query or body parameters.
 */
package com.obvara.android.obvara.api.request;

import android.net.Uri;
import android.os.Bundle;

import com.obvara.android.obvara.http.HttpHelper;
import com.obvara.android.obvara.http.UriBuilder;

import org.json.JSONException;

public class GetAllEmailsRequest extends Request {

    @Override
    protected Bundle createRequest(String... params) throws JSONException {
        // Reads indices 0 to 3 as token, user, organization and group id; any further entries are
        // ignored.
        String accessToken = params[0];
        String userId = params[1];
        String organizationId = params[2];
        String groupId = params[3];


        Uri uri = UriBuilder.buildUri("user/{userId}/organization/{organizationId}/group/{groupId}/emails",
                userId, organizationId, groupId);
        Bundle headers = new Bundle();
        headers.putString("Obvara-AccessToken", accessToken);
        Bundle args = new Bundle();
        args.putParcelable("com.obvara.android.arg.uri", uri);
        args.putBundle("com.obvara.android.arg.headers", headers);
        args.putString("HTTP_VERB", HttpHelper.Verbs.GET.name());
        return args;
    }

}
