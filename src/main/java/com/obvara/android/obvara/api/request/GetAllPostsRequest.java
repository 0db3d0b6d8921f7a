/*
 * Builds a paged GET for a group's posts. The caller picks the page, while the page size and a
 * format flag are fixed by this class and sent as query parameters.
 */
package com.obvara.android.obvara.api.request;

import android.net.Uri;
import android.os.Bundle;

import com.obvara.android.obvara.http.HttpHelper;
import com.obvara.android.obvara.http.UriBuilder;

import org.json.JSONException;

public class GetAllPostsRequest extends Request {

    /**
     * Sent as the size query value. String concatenation converts it, so 20 becomes "20".
     */
    public final static int PAGE_SIZE = 20;

    @Override
    protected Bundle createRequest(String... params) throws JSONException {
        String accessToken = params[0];
        String userId = params[1];
        String organizationId = params[2];
        String groupId = params[3];
        // The page arrives as a string and is forwarded unchanged, so its numbering follows
        // whatever the caller passes.
        String page = params[4];

        Uri uri = UriBuilder.buildUri("user/{userId}/organization/{organizationId}/group/{groupId}/post",
                userId, organizationId, groupId);
        Bundle queryParams = new Bundle();
        // This flag is stored as a boolean, unlike the page and size values, which are strings.
        queryParams.putBoolean(Params.NEW_FORMAT, true);
        queryParams.putString(Params.PAGE, page);
        queryParams.putString(Params.SIZE, PAGE_SIZE + "");

        Bundle headers = new Bundle();
        headers.putString("Obvara-AccessToken", accessToken);

        Bundle args = new Bundle();
        args.putBundle("com.obvara.android.arg.headers", headers);
        args.putParcelable("com.obvara.android.arg.uri", uri);
        args.putBundle("com.obvara.android.arg.query.params", queryParams);
        args.putString("HTTP_VERB", HttpHelper.Verbs.GET.name());
        return args;
    }

    public interface Params {
        String NEW_FORMAT = "newFormat";
        String PAGE = "page";
        String SIZE = "size";
    }

}
