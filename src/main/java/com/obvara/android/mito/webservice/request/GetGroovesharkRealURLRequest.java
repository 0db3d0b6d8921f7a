/*
 * Builds the target by appending the URL-encoded value of the "srouce" entry to the song endpoint,
 * and sends an empty parameter Bundle instead of the caller's.
 */
package com.obvara.android.mito.webservice.request;

import android.net.Uri;
import android.os.Bundle;

import com.obvara.android.mito.webservice.WSConfiguration;

import org.json.JSONException;

public class GetGroovesharkRealURLRequest extends Request {
  public GetGroovesharkRealURLRequest() {
    super();
  }

  @Override
  protected Bundle createRequest(Bundle post) throws JSONException {
    final String uri = WSConfiguration.getGetGroovesharkSongEndpoint();
    final String bandname = post.getString("srouce");
    // Encoding first turns spaces and reserved characters into percent escapes, e.g. "a b" becomes
    // "a%20b", so the value cannot change the URL's structure.
    final Uri networkUri = Uri.parse(uri + Uri.encode(bandname));
    final Bundle params = new Bundle();
    // All input already lives in the Uri, so the parameter slot holds an empty Bundle.
    params.putBundle(Request.BUNDLE_ARG_PARAMS, new Bundle());
    params.putParcelable(Request.BUNDLE_ARG_URI, networkUri);

    return params;
  }

}
