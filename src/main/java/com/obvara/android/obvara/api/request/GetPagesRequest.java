/*
 * Builds a GET listing the pages of one network account. Four ids fill the path, and the token is
 * sent as a header.
 */
package com.obvara.android.obvara.api.request;

import android.net.Uri;
import android.os.Bundle;

import com.obvara.android.obvara.http.HttpHelper;
import com.obvara.android.obvara.http.UriBuilder;

import org.json.JSONException;

public class GetPagesRequest extends Request {

    @Override
    protected Bundle createRequest(String... params) throws JSONException {
        // Needs five strings in this order: token, user, organization, network and network user
        // id.
        String accessToken = params[0];
        String userId = params[1];
        String organizationId = params[2];
        String networkId = params[3];
        String networkUserId = params[4];

        // The permissions, friends and trends requests use the same path prefix; only the last
        // segment differs.
        Uri uri = UriBuilder.buildUri("user/{userId}/organization/{organizationId}/network/{networkId}/{networkUserId}/pages",
                userId, organizationId, networkId, networkUserId);


        Bundle headers = new Bundle();
        headers.putString("Obvara-AccessToken", accessToken);

        Bundle args = new Bundle();
        args.putParcelable("com.obvara.android.arg.uri", uri);
        args.putParcelable("com.obvara.android.arg.headers", headers);
        args.putString("HTTP_VERB", HttpHelper.Verbs.GET.name());
        return args;
    }
}
