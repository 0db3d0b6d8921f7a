/*
 * Forwards the post parameters unchanged with the network-logout endpoint Uri, in the params/uri
 * Bundle shape defined by Request.
 */
package com.obvara.android.mito.webservice.request;

import android.net.Uri;
import android.os.Bundle;

import com.obvara.android.mito.webservice.WSConfiguration;

import org.json.JSONException;

public class NetworkLogoutRequest extends Request {

  public NetworkLogoutRequest() {
    super();
  }

  @Override
  public Bundle createRequest(Bundle post) throws JSONException {
    final String uri = WSConfiguration.getNetworkLogoutEndpoint();
    final Uri networkUri = Uri.parse(uri);
    final Bundle params = new Bundle();
    params.putBundle(Request.BUNDLE_ARG_PARAMS, post);
    params.putParcelable(Request.BUNDLE_ARG_URI, networkUri);

    return params;
  }

}
