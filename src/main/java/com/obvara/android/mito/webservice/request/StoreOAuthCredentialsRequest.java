/*
 * Stores the caller's Bundle, unchanged, as the request parameters next to the store-credentials
 * endpoint Uri, using the two keys defined in Request.
 */
package com.obvara.android.mito.webservice.request;

import android.net.Uri;
import android.os.Bundle;

import com.obvara.android.mito.webservice.WSConfiguration;

import org.json.JSONException;

public class StoreOAuthCredentialsRequest extends Request {

  public StoreOAuthCredentialsRequest() {
    super();
  }

  @Override
  protected Bundle createRequest(Bundle params) throws JSONException {
    final String uri = WSConfiguration.getStoreOAuthCredentialsEndpoint();
    // Uri.parse does no validation, so a bad endpoint string fails only once the Uri is actually
    // used.
    final Uri networkUri = Uri.parse(uri);
    final Bundle result = new Bundle();
    result.putBundle(Request.BUNDLE_ARG_PARAMS, params);
    result.putParcelable(Request.BUNDLE_ARG_URI, networkUri);

    return result;
  }

}
