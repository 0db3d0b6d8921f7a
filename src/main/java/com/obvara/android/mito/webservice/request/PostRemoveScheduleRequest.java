/*
 * Pairs the unchanged post Bundle with the remove-scheduled-post endpoint Uri, producing the
 * params/uri Bundle that RequestFactory.createAPI hands back.
 */
package com.obvara.android.mito.webservice.request;

import android.net.Uri;
import android.os.Bundle;

import com.obvara.android.mito.webservice.WSConfiguration;

import org.json.JSONException;

public class PostRemoveScheduleRequest extends Request {
  public PostRemoveScheduleRequest() {
    super();
  }

  @Override
  protected Bundle createRequest(Bundle post) throws JSONException {
    final String uri = WSConfiguration.getRemoveScheduledPostEndpoint();
    // Uri.parse never validates, so a malformed endpoint string shows up only when the Uri is
    // used.
    final Uri networkUri = Uri.parse(uri);
    final Bundle params = new Bundle();
    params.putBundle(Request.BUNDLE_ARG_PARAMS, post);
    params.putParcelable(Request.BUNDLE_ARG_URI, networkUri);

    return params;
  }

}
