/*
 * Chooses between the login and register endpoints from the "method" entry, then wraps the
 * unchanged post Bundle and the chosen Uri under Request's two keys.
 */
package com.obvara.android.mito.webservice.request;

import android.net.Uri;
import android.os.Bundle;

import com.obvara.android.mito.webservice.WSConfiguration;
import com.obvara.android.mito.webservice.request.params.LoginRequestParams;

import org.json.JSONException;

public class LoginRegisterRequest extends Request implements LoginRequestParams {
  public LoginRegisterRequest() {
    super();
  }

  @Override
  public Bundle createRequest(Bundle post) throws JSONException {
    final String method = post.getString("method");

    String uri;
    // Only the exact string "login" picks the login endpoint; any other value, including a missing
    // "method" key (null), goes to register.
    if ("login".equals(method)) {
      uri = WSConfiguration.getEVPLoginEndpoint();
    } else {
      uri = WSConfiguration.getEVPRegisterEndpoint();
    }
    final Uri networkUri = Uri.parse(uri);
    final Bundle params = new Bundle();
    params.putBundle(Request.BUNDLE_ARG_PARAMS, post);
    params.putParcelable(Request.BUNDLE_ARG_URI, networkUri);

    return params;
  }

}
