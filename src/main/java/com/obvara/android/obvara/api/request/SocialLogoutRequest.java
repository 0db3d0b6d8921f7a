/*
 * Builds a POST to the logout path of one network account of a user in an organization, sending
 * only the access token as a header and no body.
 */
package com.obvara.android.obvara.api.request;

import android.net.Uri;
import android.os.Bundle;

import com.obvara.android.obvara.http.HttpHelper;
import com.obvara.android.obvara.http.UriBuilder;

import org.json.JSONException;

public class SocialLogoutRequest extends Request {
  @Override
  protected Bundle createRequest(String... args) throws JSONException {
    // args order is accessToken, userId, networkId, organizationId, networkUserId; the path takes
    // organizationId before networkId, so the index order differs from the path order.
    String accessToken = args[0];
    String userId = args[1];
    String networkId = args[2];
    String organizationId = args[3];
    String networkUserId = args[4];

    Uri uri = UriBuilder.buildUri("user/{userId}/organization/{organizationId}/network/{networkId}/{networkUserId}/logout", userId, organizationId, networkId, networkUserId);

    Bundle headers = new Bundle();
    headers.putString("Obvara-AccessToken", accessToken);

    Bundle bundle = new Bundle();
    bundle.putParcelable("com.obvara.android.arg.uri", uri);
    bundle.putParcelable("com.obvara.android.arg.headers", headers);
    bundle.putString("HTTP_VERB", HttpHelper.Verbs.POST.name());

    return bundle;
  }
}
