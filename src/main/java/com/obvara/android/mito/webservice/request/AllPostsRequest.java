/*
 * Packs the caller's post Bundle unchanged under Request.BUNDLE_ARG_PARAMS, together with the
 * parsed all-posts endpoint Uri under BUNDLE_ARG_URI, into the single Bundle that
 * RequestFactory.createAPI returns.
 */
package com.obvara.android.mito.webservice.request;

import android.net.Uri;
import android.os.Bundle;

import com.obvara.android.mito.webservice.WSConfiguration;
import com.obvara.android.mito.webservice.request.params.RequestParams;

import org.json.JSONException;

public class AllPostsRequest extends Request implements RequestParams {
  /**
   * RequestFactory instantiates this through getConstructor(), which only finds public
   * constructors, so this no-argument constructor must stay public.
   */
  public AllPostsRequest() {
    super();
  }

  @Override
  protected Bundle createRequest(Bundle post) throws JSONException {
    final String uri = WSConfiguration.getAllPostsEndpoint();
    final Uri networkUri = Uri.parse(uri);
    final Bundle params = new Bundle();
    params.putBundle(Request.BUNDLE_ARG_PARAMS, post);
    params.putParcelable(Request.BUNDLE_ARG_URI, networkUri);

    return params;
  }

}
