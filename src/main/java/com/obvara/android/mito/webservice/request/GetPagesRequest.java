/*
 * Rebuilds the request from selected caller keys: access_token, locale and ts are copied flat,
 * while userid and network are nested in a JSON "networks" array sent as the "data" string to the
 * networks-pages endpoint. Any other keys in the input are dropped.
 */
package com.obvara.android.mito.webservice.request;

import android.net.Uri;
import android.os.Bundle;

import com.obvara.android.mito.webservice.WSConfiguration;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPagesRequest extends Request {
  public GetPagesRequest() {
    super();
  }

  @Override
  protected Bundle createRequest(Bundle params) throws JSONException {
    final Bundle parameters = new Bundle();
    parameters.putString("access_token", params.getString("access_token"));
    parameters.putString("locale", params.getString("locale"));
    // getLong returns 0 when "ts" is absent, so a missing timestamp is sent as 0.
    parameters.putLong("ts", params.getLong("ts"));

    final JSONObject json = new JSONObject();
    final JSONArray networks = new JSONArray();

    final JSONObject network = new JSONObject();
    network.put("userid", params.getString("userid"));
    // The input key "network" is renamed "name" in the JSON, e.g. userid "42" and network "x" give
    // one networks element holding userid "42" and name "x".
    network.put("name", params.getString("network"));

    networks.put(network);

    json.put("networks", networks);

    parameters.putString("data", json.toString());

    final String uri = WSConfiguration.getNetworksPagesEndpoint();
    final Uri networkUri = Uri.parse(uri);
    final Bundle result = new Bundle();
    result.putBundle(Request.BUNDLE_ARG_PARAMS, parameters);
    result.putParcelable(Request.BUNDLE_ARG_URI, networkUri);

    return result;
  }

}
