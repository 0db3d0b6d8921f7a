/*
 * Builds the PUT that deactivates one network page. It uses the same ids and header as the
 * activate request, but takes a fixed seven-string input and sends a body holding only the locale.
 */
package com.obvara.android.obvara.api.request;

import android.net.Uri;
import android.os.Bundle;

import com.obvara.android.obvara.http.HttpHelper;
import com.obvara.android.obvara.http.UriBuilder;

import org.json.JSONException;

public class DeactivateAccountRequest extends Request {

    @Override
    protected Bundle createRequest(String... params) throws JSONException {
        // All seven indices are read unconditionally. Extra entries are ignored, and fewer entries
        // throw ArrayIndexOutOfBoundsException.
        String accessToken = params[0];
        String userId = params[1];
        String organizationId = params[2];
        String networkId = params[3];
        String networkUserId = params[4];
        String pageId = params[5];
        String locale = params[6];

        // The five ids are passed to buildUri in the same order as their placeholders appear in
        // the template.
        Uri uri = UriBuilder.buildUri("user/{userId}/organization/{organizationId}/network/{networkId}/{networkUserId}/pages/{networkPageId}/deactivate",
                userId, organizationId, networkId, networkUserId, pageId);

        Bundle bundleParams = new Bundle();
        bundleParams.putString("locale", locale);

        Bundle headers = new Bundle();
        headers.putString("Obvara-AccessToken", accessToken);

        Bundle args = new Bundle();
        args.putBundle("com.obvara.android.arg.body.params", bundleParams);
        args.putParcelable("com.obvara.android.arg.uri", uri);
        args.putParcelable("com.obvara.android.arg.headers", headers);
        args.putString("HTTP_VERB", HttpHelper.Verbs.PUT.name());
        return args;
    }
}
