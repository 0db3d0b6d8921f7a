/*
 * Wraps the caller's parameters, unchanged, with the reschedule-post endpoint Uri in a new Bundle
 * keyed by Request.BUNDLE_ARG_PARAMS and BUNDLE_ARG_URI.
 */
package com.obvara.android.mito.webservice.request;

import android.net.Uri;
import android.os.Bundle;

import com.obvara.android.mito.webservice.WSConfiguration;

import org.json.JSONException;

public class PostReScheduleRequest extends Request {
  public PostReScheduleRequest() {
    super();
  }

  @Override
  protected Bundle createRequest(Bundle post) throws JSONException {
    final String uri = WSConfiguration.getReSchedulePostEndpoint();
    final Uri networkUri = Uri.parse(uri);
    // A fresh outer Bundle keeps the reserved keys from colliding with the caller's own keys.
    final Bundle params = new Bundle();
    params.putBundle(Request.BUNDLE_ARG_PARAMS, post);
    params.putParcelable(Request.BUNDLE_ARG_URI, networkUri);

    return params;
  }

}
