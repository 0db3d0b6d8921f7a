/*
 * Wraps the untouched post parameters with the network-trends endpoint Uri, producing the two-key
 * Bundle that RequestFactory.createAPI hands back.
 */
package com.obvara.android.mito.webservice.request;

import android.net.Uri;
import android.os.Bundle;

import com.obvara.android.mito.webservice.WSConfiguration;

import org.json.JSONException;

public class NetworkGetTrendsRequest extends Request {
  public NetworkGetTrendsRequest() {
    super();
  }

  @Override
  protected Bundle createRequest(Bundle post) throws JSONException {
    final String uri = WSConfiguration.getNetworkTrendsEndpoint();
    final Uri networkUri = Uri.parse(uri);
    // A new outer Bundle keeps the reserved keys from mixing with the caller's parameter keys.
    final Bundle params = new Bundle();
    params.putBundle(Request.BUNDLE_ARG_PARAMS, post);
    params.putParcelable(Request.BUNDLE_ARG_URI, networkUri);

    return params;
  }

}
