/*
 * Builds the request bundle that switches a user's updates on: a PUT to user/{userId}/updates/on,
 * identical to the off request except for the last path segment.
 */
package com.obvara.android.obvara.api.request;

import android.net.Uri;
import android.os.Bundle;

import com.obvara.android.obvara.http.HttpHelper;
import com.obvara.android.obvara.http.UriBuilder;

import org.json.JSONException;

public class KeepMeUpdatedOnRequest extends Request {
  @Override
  protected Bundle createRequest(String... args) throws JSONException {
    // args order is access token, then user id; both are required.
    String accessToken = args[0];
    String userId = args[1];

    Uri uri = UriBuilder.buildUri("user/{userId}/updates/on", userId);

    Bundle headers = new Bundle();
    headers.putString("Obvara-AccessToken", accessToken);

    Bundle bundle = new Bundle();
    bundle.putParcelable("com.obvara.android.arg.uri", uri);
    bundle.putBundle("com.obvara.android.arg.headers", headers);
    bundle.putString("HTTP_VERB", HttpHelper.Verbs.PUT.name());

    return bundle;
  }
}
