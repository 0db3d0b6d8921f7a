/*
 * Builds a POST to user/{userId}/network/{networkId}/loginWithToken that sends a network's access
 * token and permissions in the body, with the user's own token in the Obvara-AccessToken header.
 */
package com.obvara.android.obvara.api.request;

import android.net.Uri;
import android.os.Bundle;

import com.obvara.android.obvara.api.request.params.RequestParams;
import com.obvara.android.obvara.http.HttpHelper;
import com.obvara.android.obvara.http.UriBuilder;

import org.json.JSONException;

public class LoginWithTokenRequest extends Request {
  @Override
  protected Bundle createRequest(String... args) throws JSONException {
    // args order is userId, networkId, networkAccessToken, permissions, userToken; userId and
    // networkId go both into the path and into the body as userId and network.
    String userId = args[0];
    String networkId = args[1];
    String networkAccessToken = args[2];
    String permissions = args[3];
    String userToken = args[4];

    Bundle body = new Bundle();
    body.putString(LoginWithTokenRequestParams.PERMISSIONS, permissions);
    body.putString(LoginWithTokenRequestParams.NETWORK_ACCES_TOKEN, networkAccessToken);
    body.putString("userId", userId);
    body.putString("network", networkId);

    Uri uri = UriBuilder.buildUri("user/{userId}/network/{networkId}/loginWithToken", userId, networkId);

    Bundle headers = new Bundle();
    headers.putString("Obvara-AccessToken", userToken);

    Bundle bundle = new Bundle();
    bundle.putParcelable("com.obvara.android.arg.uri", uri);
    // Bundle implements Parcelable, so putParcelable stores the nested bundle under the key just
    // as putBundle does in the other classes.
    bundle.putParcelable("com.obvara.android.arg.body.params", body);
    bundle.putParcelable("com.obvara.android.arg.headers", headers);
    bundle.putString("HTTP_VERB", HttpHelper.Verbs.POST.name());

    return bundle;
  }

  public interface LoginWithTokenRequestParams extends RequestParams {
    String PERMISSIONS = "permissions";
    String NETWORK_ACCES_TOKEN = "networkAccessToken";
  }
}
