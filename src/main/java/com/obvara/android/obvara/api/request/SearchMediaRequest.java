/*
 * Builds a GET that searches an external content provider for media, with the provider name in the
 * path and the keyword as the search_term query parameter. No access-token header is added.
 */
package com.obvara.android.obvara.api.request;

import android.net.Uri;
import android.os.Bundle;

import com.obvara.android.obvara.api.request.params.RequestParams;
import com.obvara.android.obvara.http.HttpHelper;
import com.obvara.android.obvara.http.UriBuilder;

import org.json.JSONException;

public class SearchMediaRequest extends Request {
  /**
   * Provider values a caller can pass as args[1]; they go straight into the {provider} path
   * segment.
   */
  public static final String YOUTUBE_PROVIDER = "youtube";
  public static final String FLICKR_PROVIDER = "flickr";

  @Override
  protected Bundle createRequest(String... args) throws JSONException {
    // args order is userId, provider, searchKeyword; all three are required.
    String userId = args[0];
    String provider = args[1];
    String searchKeyword = args[2];

    Uri uri = UriBuilder.buildUri("user/{userId}/content/{provider}/search", userId, provider);
    Bundle query = new Bundle();
    query.putString(VideosSearchMediaParams.SEARCH_TERM, searchKeyword);
    Bundle bundle = new Bundle();
    bundle.putBundle("com.obvara.android.arg.query.params", query);
    bundle.putParcelable("com.obvara.android.arg.uri", uri);
    bundle.putString("HTTP_VERB", HttpHelper.Verbs.GET.name());
    return bundle;
  }

  public interface VideosSearchMediaParams extends RequestParams {
    String SEARCH_TERM = "search_term";
  }
}
