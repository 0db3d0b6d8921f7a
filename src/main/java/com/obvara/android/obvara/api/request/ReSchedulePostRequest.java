/*
 * Builds a PUT to the schedule path of one post in a group, setting its new delivery time through
 * the deliveryDate body field, with the access token as a header. The post is identified only by
 * the path.
 */
package com.obvara.android.obvara.api.request;

import android.net.Uri;
import android.os.Bundle;

import com.obvara.android.obvara.api.request.params.RequestParams;
import com.obvara.android.obvara.http.HttpHelper;
import com.obvara.android.obvara.http.UriBuilder;

import org.json.JSONException;

public class ReSchedulePostRequest extends Request {
  @Override
  protected Bundle createRequest(String... args) throws JSONException {
    // args order is accessToken, userId, organizationId, groupId, postId, dateTime; the four ids
    // fill the path in that same order.
    String accessToken = args[0];
    String userId = args[1];
    String organizationId = args[2];
    String groupId = args[3];
    String postId = args[4];
    String dateTime = args[5];

    Uri uri = UriBuilder.buildUri("user/{userId}/organization/{organizationId}/group/{groupId}/post/{postId}/schedule", userId, organizationId, groupId, postId);

    Bundle body = new Bundle();
    // dateTime is stored unchanged, so its format is whatever the caller passes.
    body.putString(Params.DELIVERY_DATE, dateTime);

    Bundle headers = new Bundle();
    headers.putString("Obvara-AccessToken", accessToken);

    Bundle bundle = new Bundle();
    bundle.putParcelable("com.obvara.android.arg.uri", uri);
    bundle.putBundle("com.obvara.android.arg.body.params", body);
    bundle.putParcelable("com.obvara.android.arg.headers", headers);
    bundle.putString("HTTP_VERB", HttpHelper.Verbs.PUT.name());

    return bundle;
  }

  /**
   * Body key names for this request.
   */
  public interface Params extends RequestParams {
    String POST_ID = "postId";
    String DELIVERY_DATE = "deliveryDate";
  }
}
