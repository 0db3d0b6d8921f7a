/*
 * Wraps the given post Bundle, untouched, with the parsed cancel-subscription endpoint Uri, so
 * RequestFactory.createAPI can return one Bundle that carries both the parameters and the target.
 */
package com.obvara.android.mito.webservice.request;

import android.net.Uri;
import android.os.Bundle;

import com.obvara.android.mito.webservice.WSConfiguration;

import org.json.JSONException;

public class CancelSubscriptionRequest extends Request {
  public CancelSubscriptionRequest() {
    super();
  }

  @Override
  protected Bundle createRequest(Bundle post) throws JSONException {
    final String uri = WSConfiguration.getCancelSubscriptionEndpoint();
    final Uri networkUri = Uri.parse(uri);
    // A fresh outer Bundle keeps the two reserved keys apart from the caller's own parameter keys.
    final Bundle params = new Bundle();
    params.putBundle(Request.BUNDLE_ARG_PARAMS, post);
    params.putParcelable(Request.BUNDLE_ARG_URI, networkUri);

    return params;
  }

}
