/*
 * Builds a PUT to user/{userId}/mobile/{uuid} that records a push identifier for this device,
 * sending the access token and the push id as headers and the push id again in the body.
 */
package com.obvara.android.obvara.api.request;

import android.net.Uri;
import android.os.Bundle;

import com.obvara.android.obvara.http.HttpHelper;
import com.obvara.android.obvara.http.UriBuilder;

import org.json.JSONException;

public class OneSignarRegistrationRequest extends Request {
  @Override
  protected Bundle createRequest(String... args) throws JSONException {
    // args order is accessToken, userId, uuid, oneSignalId; uuid fills the second path segment.
    String accessToken = args[0];
    String userId = args[1];
    String uuid = args[2];
    String oneSignalId = args[3];

    Uri uri = UriBuilder.buildUri("user/{userId}/mobile/{uuid}", userId, uuid);

    Bundle headers = new Bundle();
    headers.putString("Obvara-AccessToken", accessToken);
    // oneSignalId goes out twice, as this header and as the oneSignalId body field below.
    headers.putString("oneSignalId", oneSignalId);

    Bundle body = new Bundle();
    body.putString("oneSignalId", oneSignalId);

    Bundle bundle = new Bundle();
    bundle.putParcelable("com.obvara.android.arg.uri", uri);
    bundle.putBundle("com.obvara.android.arg.headers", headers);
    bundle.putBundle("com.obvara.android.arg.body.params", body);
    bundle.putString("HTTP_VERB", HttpHelper.Verbs.PUT.name());

    return bundle;
  }
}
