/*
 * Pairs the caller's post Bundle, passed through as is, with the change-password endpoint Uri in a
 * new Bundle keyed by Request.BUNDLE_ARG_PARAMS and BUNDLE_ARG_URI.
 */
package com.obvara.android.mito.webservice.request;

import android.net.Uri;
import android.os.Bundle;

import com.obvara.android.mito.webservice.WSConfiguration;

import org.json.JSONException;

public class ChangeYourPasswordRequest extends Request {
  public ChangeYourPasswordRequest() {
    super();
  }

  @Override
  protected Bundle createRequest(Bundle post) throws JSONException {
    final String uri = WSConfiguration.getChangeYourPasswordEndpoint();
    final Uri networkUri = Uri.parse(uri);
    final Bundle params = new Bundle();
    params.putBundle(Request.BUNDLE_ARG_PARAMS, post);
    params.putParcelable(Request.BUNDLE_ARG_URI, networkUri);

    return params;
  }

}
