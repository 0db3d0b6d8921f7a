/*
 * Wraps the caller's parameters, untouched, with the place-search endpoint Uri into the two-key
 * Bundle that RequestFactory.createAPI returns.
 */
package com.obvara.android.mito.webservice.request;

import android.net.Uri;
import android.os.Bundle;

import com.obvara.android.mito.webservice.WSConfiguration;

import org.json.JSONException;

public class NetworkSearchPlacesRequest extends Request {
  public NetworkSearchPlacesRequest() {
    super();
  }

  @Override
  protected Bundle createRequest(Bundle post) throws JSONException {
    final String uri = WSConfiguration.getNetworkSearchPlacesEndpoint();
    // Uri.parse does no checking, so an invalid endpoint string fails only once the Uri is used.
    final Uri networkUri = Uri.parse(uri);
    final Bundle params = new Bundle();
    params.putBundle(Request.BUNDLE_ARG_PARAMS, post);
    params.putParcelable(Request.BUNDLE_ARG_URI, networkUri);

    return params;
  }

}
