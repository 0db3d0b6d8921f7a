/*
 * Builds a POST to user/{userId}/pin carrying only the access token header, with no body or query
 * parameters.
 */
package com.obvara.android.obvara.api.request;

import android.net.Uri;
import android.os.Bundle;

import com.obvara.android.obvara.http.HttpHelper;
import com.obvara.android.obvara.http.UriBuilder;

import org.json.JSONException;

public class SendEmailWithVerificationPinRequest extends Request {
  @Override
  protected Bundle createRequest(String... args) throws JSONException {
    // args order is access token, then user id; both are required.
    String accessToken = args[0];
    String userId = args[1];

    Uri uri = UriBuilder.buildUri("user/{userId}/pin", userId);

    Bundle headers = new Bundle();
    headers.putString("Obvara-AccessToken", accessToken);

    Bundle bundle = new Bundle();
    bundle.putBundle("com.obvara.android.arg.headers", headers);
    bundle.putParcelable("com.obvara.android.arg.uri", uri);
    bundle.putString("HTTP_VERB", HttpHelper.Verbs.POST.name());

    return bundle;
  }
}
