/*
 * Pairs the caller's post Bundle, passed through as is, with the plugin-preferences endpoint Uri
 * under Request's params and uri keys.
 */
package com.obvara.android.mito.webservice.request;

import android.net.Uri;
import android.os.Bundle;

import com.obvara.android.mito.webservice.WSConfiguration;

import org.json.JSONException;

public class StorePluginsPreferencesRequest extends Request {
  public StorePluginsPreferencesRequest() {
    super();
  }

  @Override
  public Bundle createRequest(Bundle post) throws JSONException {
    final String uri = WSConfiguration.getSetPluginPreferencesEndpoint();
    final Uri networkUri = Uri.parse(uri);
    final Bundle params = new Bundle();
    params.putBundle(Request.BUNDLE_ARG_PARAMS, post);
    params.putParcelable(Request.BUNDLE_ARG_URI, networkUri);

    return params;
  }
}
