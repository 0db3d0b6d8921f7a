/*
 * Passes the caller's post Bundle through unchanged, paired with the user-information endpoint
 * Uri, under the params and uri keys defined in Request, for RequestFactory.createAPI to return.
 */
package com.obvara.android.mito.webservice.request;

import android.net.Uri;
import android.os.Bundle;

import com.obvara.android.mito.webservice.WSConfiguration;
import com.obvara.android.mito.webservice.request.params.RequestParams;

import org.json.JSONException;

public class ObvaraUserInformationRequest extends Request implements RequestParams {
  /**
   * RequestFactory finds this constructor with getConstructor(), which only sees public ones, so
   * it must remain public.
   */
  public ObvaraUserInformationRequest() {
    super();
  }

  @Override
  protected Bundle createRequest(Bundle post) throws JSONException {
    final String uri = WSConfiguration.getObvaraUserInformationEndpoint();
    final Uri networkUri = Uri.parse(uri);
    final Bundle params = new Bundle();
    params.putBundle(Request.BUNDLE_ARG_PARAMS, post);
    params.putParcelable(Request.BUNDLE_ARG_URI, networkUri);

    return params;
  }

}
