/*
 * Builds a PUT that stores preferences for one network account in a group of an organization. The
 * preferences arrive already serialized as a JSON string and are sent in a single preferences body
 * field, with the access token as a header.
 */
package com.obvara.android.obvara.api.request;

import android.net.Uri;
import android.os.Bundle;

import com.obvara.android.obvara.http.HttpHelper;
import com.obvara.android.obvara.http.UriBuilder;

import org.json.JSONException;

public class PushAccountPreferencesRequest extends Request {
  @Override
  protected Bundle createRequest(String... args) throws JSONException {
    // args order is accessToken, organizationId, groupId, networkId, userId, networkUserId,
    // preferencesJson; userId is fifth in args but first in the path.
    String accessToken = args[0];
    String organizationId = args[1];
    String groupId = args[2];
    String networkId = args[3];
    String userId = args[4];
    String networkUserId = args[5];
    String preferencesJson = args[6];

    Uri uri = UriBuilder.buildUri("user/{userId}/organization/{organizationId}/group/{groupId}/network/{networkId}/{networkUserId}/preferences", userId, organizationId, groupId, networkId, networkUserId);

    Bundle body = new Bundle();
    // The JSON string is passed through as is; nothing here parses or validates it.
    body.putString("preferences", preferencesJson);

    Bundle headers = new Bundle();
    headers.putString("Obvara-AccessToken", accessToken);

    Bundle bundle = new Bundle();
    bundle.putParcelable("com.obvara.android.arg.uri", uri);
    bundle.putBundle("com.obvara.android.arg.body.params", body);
    bundle.putBundle("com.obvara.android.arg.headers", headers);
    bundle.putString("HTTP_VERB", HttpHelper.Verbs.PUT.name());

    return bundle;
  }
}
