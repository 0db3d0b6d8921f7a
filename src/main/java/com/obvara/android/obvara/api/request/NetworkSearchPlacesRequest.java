/*
 * Builds a GET that searches places through a connected network account of a user within an
 * organization. The search text, coordinates and locale travel as query parameters rather than a
 * body, and the access token as a header.
 */
package com.obvara.android.obvara.api.request;

import android.net.Uri;
import android.os.Bundle;

import com.obvara.android.obvara.api.request.params.RequestParams;
import com.obvara.android.obvara.http.HttpHelper;
import com.obvara.android.obvara.http.UriBuilder;

import org.json.JSONException;

public class NetworkSearchPlacesRequest extends Request {
  @Override
  protected Bundle createRequest(String... args) throws JSONException {
    // args order is accessToken, networkId, userId, organizationId, networkUserId, searchKeyword,
    // lat, long, locale; networkId comes before userId here but after organizationId in the path,
    // so callers must follow the index order, not the path order.
    String accessToken = args[0];
    String networkId = args[1];
    String userId = args[2];
    String organizationId = args[3];
    String networkUserId = args[4];
    String searchKeyword = args[5];
    String lat = args[6];
    String longitude = args[7];
    String locale = args[8];

    Uri uri = UriBuilder.buildUri("user/{userId}/organization/{organizationId}/network/{networkId}/{networkUserId}/places", userId, organizationId, networkId, networkUserId);

    Bundle query = new Bundle();
    query.putString("locale", locale);
    query.putString(SearchPlacesRequestParams.SEARCH_TEXT, searchKeyword);
    // Latitude and longitude are passed on as the strings given, with no parsing or range check.
    query.putString(SearchPlacesRequestParams.LATITUDE, lat);
    query.putString(SearchPlacesRequestParams.LONGITUDE, longitude);

    Bundle headers = new Bundle();
    headers.putString("Obvara-AccessToken", accessToken);

    Bundle bundle = new Bundle();
    bundle.putBundle("com.obvara.android.arg.query.params", query);
    bundle.putParcelable("com.obvara.android.arg.uri", uri);
    bundle.putParcelable("com.obvara.android.arg.headers", headers);
    bundle.putString("HTTP_VERB", HttpHelper.Verbs.GET.name());

    return bundle;
  }

  /**
   * Query key names; the longitude key is the literal long.
   */
  public interface SearchPlacesRequestParams extends RequestParams {
    String SEARCH_TEXT = "search_text";
    String LATITUDE = "lat";
    String LONGITUDE = "long";
  }
}
