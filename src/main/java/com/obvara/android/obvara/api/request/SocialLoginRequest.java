/*
 * Builds a POST that logs a user into a network account inside an organization. The network
 * credentials are nested in a JSON object and serialized into a single data body field, while the
 * user's own token goes in the header.
 */
package com.obvara.android.obvara.api.request;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.obvara.android.obvara.http.HttpHelper;
import com.obvara.android.obvara.http.UriBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialLoginRequest extends Request {
  @Override
  protected Bundle createRequest(String... args) throws JSONException {
    // args order is userAccessToken, userId, organizationId, email, password, networkId; networkId
    // is last in args but third in the path.
    String userAccessToken = args[0];
    String userId = args[1];
    String organizationId = args[2];
    String email = args[3];
    String password = args[4];
    String networkId = args[5];

    Uri uri = UriBuilder.buildUri("user/{userId}/organization/{organizationId}/network/{networkId}/login", userId, organizationId, networkId);

    // User data
    JSONObject userData = new JSONObject();
    // The body ends up as data = {"user":{"email":...,"password":...}} in one string, unlike the
    // flat fields of the other requests.
    JSONObject userObject = new JSONObject();
    try {
      userObject.put("email", email);
      userObject.put("password", password);
      userData.put("user", userObject);
    } catch (JSONException e) {
      Log.e("OBVARA ANDROID ", "Caught Exception", e);
      Crashlytics.getInstance().core.logException(e);
    }

    Bundle body = new Bundle();
    body.putString("data", userData.toString());

    Bundle headers = new Bundle();
    headers.putString("Obvara-AccessToken", userAccessToken);

    Bundle bundle = new Bundle();
    bundle.putBundle("com.obvara.android.arg.body.params", body);
    bundle.putBundle("com.obvara.android.arg.headers", headers);
    bundle.putParcelable("com.obvara.android.arg.uri", uri);
    bundle.putString("HTTP_VERB", HttpHelper.Verbs.POST.name());

    return bundle;
  }
}
