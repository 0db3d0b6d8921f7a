/*
 * Couples the caller's post Bundle, forwarded untouched, with the OAuth-information endpoint Uri
 * in the two-key Bundle format defined by Request.
 */
package com.obvara.android.mito.webservice.request;

import android.net.Uri;
import android.os.Bundle;

import com.obvara.android.mito.webservice.WSConfiguration;

import org.json.JSONException;

public class GetOAuthInformationRequest extends Request {
  /**
   * Must remain public and argument-free, because RequestFactory creates it reflectively through
   * getConstructor().
   */
  public GetOAuthInformationRequest() {
    super();
  }

  @Override
  protected Bundle createRequest(Bundle post) throws JSONException {
    final String uri = WSConfiguration.getOAuthInformationForNetworkEndpoint();
    final Uri networkUri = Uri.parse(uri);
    final Bundle params = new Bundle();
    params.putBundle(Request.BUNDLE_ARG_PARAMS, post);
    params.putParcelable(Request.BUNDLE_ARG_URI, networkUri);

    return params;
  }
}
