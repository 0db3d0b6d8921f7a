/*
 * Builds a GET for the count of scheduled posts in a group, with three ids in the path and the
 * token as a header.
 */
package com.obvara.android.obvara.api.request;

import android.net.Uri;
import android.os.Bundle;

import com.obvara.android.obvara.http.HttpHelper;
import com.obvara.android.obvara.http.UriBuilder;

import org.json.JSONException;

public class GetScheduledCountRequest extends Request {

    @Override
    protected Bundle createRequest(String... params) throws JSONException {
        // The token comes first, then user, organization and group ids; the ids fill the
        // placeholders in that order.
        String accessToken = params[0];
        String user_id = params[1];
        String org_id = params[2];
        String group_id = params[3];

        // A fixed scheduled/count suffix follows the group id, so no post id is needed.
        Uri uri = UriBuilder.buildUri("user/{userId}/organization/{organizationId}/group/{groupId}/post/scheduled/count",
                user_id, org_id, group_id);

        Bundle headers = new Bundle();
        headers.putString("Obvara-AccessToken", accessToken);
        Bundle args = new Bundle();
        args.putParcelable("com.obvara.android.arg.uri", uri);
        args.putParcelable("com.obvara.android.arg.headers", headers);
        args.putString("HTTP_VERB", HttpHelper.Verbs.GET.name());
        return args;
    }
}
