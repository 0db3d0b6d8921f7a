/*
 * Rebuilds the request: access_token, locale and ts are copied flat, network, pageid and userid go
 * into a JSON object sent as the "data" string, and the "set" flag picks which page-change
 * endpoint is targeted.
 */
package com.obvara.android.mito.webservice.request;

import android.net.Uri;
import android.os.Bundle;

import com.obvara.android.mito.webservice.WSConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

public class ObvaraChangePageRequest extends Request {
  public ObvaraChangePageRequest() {
    super();
  }

  @Override
  protected Bundle createRequest(Bundle params) throws JSONException {
    final Bundle parameters = new Bundle();
    parameters.putString("access_token", params.getString("access_token"));
    parameters.putString("locale", params.getString("locale"));
    // getLong returns 0 when "ts" is missing, so an absent timestamp is sent as 0.
    parameters.putLong("ts", params.getLong("ts"));

    final JSONObject json = new JSONObject();
    json.put("network", params.getString("network"));
    json.put("pageid", params.getString("pageid"));
    // Keys other than the six read here are not forwarded to the server.
    json.put("userid", params.getString("userid"));

    parameters.putString("data", json.toString());

    String uri;
    // A missing "set" flag counts as false, so only an explicit true chooses the first-time
    // page-change endpoint; otherwise the regular change-page endpoint is used.
    if (params.getBoolean("set", false)) {
      uri = WSConfiguration.getFirstTimePageChangeEndpoint();
    } else {
      uri = WSConfiguration.getChangePageEndpoint();
    }
    final Uri networkUri = Uri.parse(uri);
    final Bundle result = new Bundle();
    result.putBundle(Request.BUNDLE_ARG_PARAMS, parameters);
    result.putParcelable(Request.BUNDLE_ARG_URI, networkUri);

    return result;
  }

}
