/*
 * Builds a DELETE for a single post in a group, identified by four ids in the path. It has no body
 * or query bundle, only the token header.
 */
package com.obvara.android.obvara.api.request;

import android.net.Uri;
import android.os.Bundle;

import com.obvara.android.obvara.http.HttpHelper;
import com.obvara.android.obvara.http.UriBuilder;

import org.json.JSONException;

public class DeletePostRequest extends Request {

    @Override
    protected Bundle createRequest(String... params) throws JSONException {
        // Expects token, user, organization, group and post id at indices 0 to 4.
        String accessToken = params[0];
        String userId = params[1];
        String organizationId = params[2];
        String groupId = params[3];
        String postId = params[4];

        Uri uri = UriBuilder.buildUri("user/{userId}/organization/{organizationID}/group/{groupID}/post/{postId}",
                userId, organizationId, groupId, postId);
        Bundle headers = new Bundle();
        headers.putString("Obvara-AccessToken", accessToken);

        Bundle bundle = new Bundle();
        // A Bundle is itself Parcelable, so putBundle stores the headers under the same key that
        // sibling requests fill with putParcelable.
        bundle.putBundle("com.obvara.android.arg.headers", headers);
        bundle.putParcelable("com.obvara.android.arg.uri", uri);
        bundle.putString("HTTP_VERB", HttpHelper.Verbs.DELETE.name());
        return bundle;
    }
}
