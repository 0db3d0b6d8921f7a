/*
 * Builds a permission-check request: access_token, locale and ts are copied flat, while network
 * and user id are packed into a JSON "data" string aimed at the has-permission endpoint.
 */
package com.obvara.android.mito.webservice.request;

import android.net.Uri;
import android.os.Bundle;

import com.obvara.android.mito.webservice.WSConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

public class ObvaraHasPermissionRequest extends Request {
  public ObvaraHasPermissionRequest() {
    super();
  }

  @Override
  protected Bundle createRequest(Bundle params) throws JSONException {
    final Bundle parameters = new Bundle();
    parameters.putString("access_token", params.getString("access_token"));
    parameters.putString("locale", params.getString("locale"));
    // getLong yields 0 when "ts" is absent, so a missing timestamp is sent as 0.
    parameters.putLong("ts", params.getLong("ts"));

    final JSONObject json = new JSONObject();
    json.put("network", params.getString("network"));
    // The input key "userid" goes out as "user_id" in the JSON, unlike the page requests, which
    // keep "userid".
    json.put("user_id", params.getString("userid"));

    parameters.putString("data", json.toString());

    final String uri = WSConfiguration.getHasPermissionEndpoint();
    final Uri networkUri = Uri.parse(uri);
    final Bundle result = new Bundle();
    result.putBundle(Request.BUNDLE_ARG_PARAMS, parameters);
    result.putParcelable(Request.BUNDLE_ARG_URI, networkUri);

    return result;
  }

}
