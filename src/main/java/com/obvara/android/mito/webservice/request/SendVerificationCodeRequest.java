/*
 * Bundles the unchanged post parameters with the send-verification-code endpoint Uri under
 * Request's params and uri keys, as the result RequestFactory.createAPI gives back to its caller.
 */
package com.obvara.android.mito.webservice.request;

import android.net.Uri;
import android.os.Bundle;

import com.obvara.android.mito.webservice.WSConfiguration;
import com.obvara.android.mito.webservice.request.params.RequestParams;

import org.json.JSONException;

public class SendVerificationCodeRequest extends Request implements RequestParams {
  public SendVerificationCodeRequest() {
    super();
  }

  @Override
  protected Bundle createRequest(Bundle post) throws JSONException {
    final String uri = WSConfiguration.getSendVerificationCodeEndpoint();
    final Uri networkUri = Uri.parse(uri);
    final Bundle params = new Bundle();
    params.putBundle(Request.BUNDLE_ARG_PARAMS, post);
    params.putParcelable(Request.BUNDLE_ARG_URI, networkUri);

    return params;
  }

}
