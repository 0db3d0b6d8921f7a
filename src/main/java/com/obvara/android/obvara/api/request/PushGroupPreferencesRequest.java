/*
 * Builds a PUT to user/{userId}/organization/{organizationId}/group/{groupId}/preferences that
 * stores a group's preferences, sent as a JSON string in the preferences body field with the
 * access token as a header.
 */
package com.obvara.android.obvara.api.request;

import android.net.Uri;
import android.os.Bundle;

import com.obvara.android.obvara.http.HttpHelper;
import com.obvara.android.obvara.http.UriBuilder;

import org.json.JSONException;

public class PushGroupPreferencesRequest extends Request {
  @Override
  protected Bundle createRequest(String... args) throws JSONException {
    // args order is accessToken, userId, organizationId, groupId, preferencesJson, matching the
    // order of the path placeholders.
    String accessToken = args[0];
    String userId = args[1];
    String organizationId = args[2];
    String groupId = args[3];
    String preferencesJson = args[4];

    Uri uri = UriBuilder.buildUri("user/{userId}/organization/{organizationId}/group/{groupId}/preferences", userId, organizationId, groupId);

    Bundle body = new Bundle();
    // The string is stored unchanged and is not parsed here.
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
