/*
 * Builds a GET for the trends of one network account. Four ids form the path, the locale is sent
 * as a query parameter, and the token as a header.
 */
package com.obvara.android.obvara.api.request;

import android.net.Uri;
import android.os.Bundle;

import com.obvara.android.obvara.http.HttpHelper;
import com.obvara.android.obvara.http.UriBuilder;

import org.json.JSONException;

public class GetTrendsRequest extends Request {

    @Override
    protected Bundle createRequest(String... params) throws JSONException {
        // Expects six strings, with the locale last at index 5 and not part of the path.
        String accessToken = params[0];
        String userId = params[1];
        String organizationId = params[2];
        String networkId = params[3];
        String networkUserId = params[4];
        String locale = params[5];

        Uri uri = UriBuilder.buildUri("user/{userId}/organization/{organizationId}/network/{networkId}/{networkUserId}/trends",
                userId, organizationId, networkId, networkUserId);

        // The locale is passed through unchanged. A null locale still creates the key, mapped to
        // null.
        Bundle queryParams = new Bundle();
        queryParams.putString("locale", locale);

        Bundle headers = new Bundle();
        headers.putString("Obvara-AccessToken", accessToken);

        Bundle args = new Bundle();
        args.putBundle("com.obvara.android.arg.query.params", queryParams);
        args.putParcelable("com.obvara.android.arg.uri", uri);
        args.putParcelable("com.obvara.android.arg.headers", headers);
        args.putString("HTTP_VERB", HttpHelper.Verbs.GET.name());
        return args;
    }
}
