/*
 * Forwards the caller's post Bundle unchanged together with the registration code-verification
 * endpoint Uri, stored under the params and uri keys that Request defines, as the result
 * RequestFactory.createAPI returns.
 */
package com.obvara.android.mito.webservice.request;

import android.net.Uri;
import android.os.Bundle;

import com.obvara.android.mito.webservice.WSConfiguration;
import com.obvara.android.mito.webservice.request.params.VerifyCodeParams;

import org.json.JSONException;

public class RegisterCodeVerificationRequest extends Request implements VerifyCodeParams {
  /**
   * Must stay public with no arguments, because RequestFactory creates it reflectively through
   * getConstructor().
   */
  public RegisterCodeVerificationRequest() {
    super();
  }

  @Override
  protected Bundle createRequest(Bundle post) throws JSONException {
    final String uri = WSConfiguration.getRegisterVerificationCodeEndpoint();
    final Uri networkUri = Uri.parse(uri);
    final Bundle params = new Bundle();
    params.putBundle(Request.BUNDLE_ARG_PARAMS, post);
    params.putParcelable(Request.BUNDLE_ARG_URI, networkUri);

    return params;
  }

}
