/*
 * Returns a Bundle holding the unchanged post parameters and the base-URL endpoint parsed into a
 * Uri, under the two keys defined in Request.
 */
package com.obvara.android.mito.webservice.request;

import android.net.Uri;
import android.os.Bundle;

import com.obvara.android.mito.webservice.WSConfiguration;

import org.json.JSONException;

public class GetBaseURLRequest extends Request {
  public GetBaseURLRequest() {
    super();
  }

  @Override
  protected Bundle createRequest(Bundle post) throws JSONException {
    final String uri = WSConfiguration.getBaseURLEndpoint();
    // Uri.parse does no validation, so a malformed endpoint string still yields a Uri here and
    // fails only when it is used.
    final Uri networkUri = Uri.parse(uri);
    final Bundle params = new Bundle();
    params.putBundle(Request.BUNDLE_ARG_PARAMS, post);
    params.putParcelable(Request.BUNDLE_ARG_URI, networkUri);

    return params;
  }

}
