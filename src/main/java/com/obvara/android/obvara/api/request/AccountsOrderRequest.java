/*
 * Builds the argument bundle for a PUT that submits a new network order for a group. Five
 * positional strings become a templated path, one body field named data and a token header, all
 * stored under fixed keys in one returned Bundle.
 */
package com.obvara.android.obvara.api.request;

import android.net.Uri;
import android.os.Bundle;

import com.obvara.android.obvara.http.HttpHelper;
import com.obvara.android.obvara.http.UriBuilder;

import org.json.JSONException;

public class AccountsOrderRequest extends Request {

    @Override
    protected Bundle createRequest(String... params) throws JSONException {
        // Positions are fixed: token, user id, organization id, group id, then the order payload.
        // An array with fewer than five entries throws ArrayIndexOutOfBoundsException.
        String accessToken = params[0];
        String userId = params[1];
        String organizationId = params[2];
        String groupId = params[3];
        String data = params[4];

        Uri uri = UriBuilder.buildUri("user/{userId}/organization/{organizationId}/group/{groupId}/network/order",
                userId, organizationId, groupId);

        Bundle bundleParams = new Bundle();
        bundleParams.putString("data", data);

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
