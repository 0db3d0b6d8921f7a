/*
 * Builds a POST to user/registration/login that completes the registration of a user identified by
 * a temporary user id and a network name. The body also carries names, credentials, device uuid
 * and name, locale and a fixed platform of mobile. No access-token header is sent, and the URI has
 * no placeholders, so every value travels in the body.
 */
package com.obvara.android.obvara.api.request;

import android.net.Uri;
import android.os.Bundle;

import com.obvara.android.obvara.api.request.params.RequestParams;
import com.obvara.android.obvara.http.HttpHelper;
import com.obvara.android.obvara.http.UriBuilder;

import org.json.JSONException;

public class SocialRegisterRequest extends Request {
  @Override
  protected Bundle createRequest(String... args) throws JSONException {
    // args order is network, tempUserId, firstName, lastName, email, password, uuid, device,
    // locale; all nine must be present, and the network comes first, unlike the network ids in the
    // other classes.
    String network = args[0];
    String tempUserId = args[1];
    String firstName = args[2];
    String lastName = args[3];
    String email = args[4];
    String password = args[5];
    String uuid = args[6];
    String device = args[7];
    String locale = args[8];

    Uri uri = UriBuilder.buildUri("user/registration/login");

    Bundle body = new Bundle();
    // The order of the puts has no effect, since a Bundle is keyed; uuid and device use literal
    // keys while the rest use constants.
    body.putString("uuid", uuid);
    body.putString(SocialRegisterRequestParams.EMAIL, email);
    body.putString(SocialRegisterRequestParams.LOCALE, locale);
    body.putString(SocialRegisterRequestParams.TEMP_ID, tempUserId);
    body.putString(SocialRegisterRequestParams.NETWORK, network);
    // Email and password are stored unencoded, as in RegisterRequest and unlike LoginRequest.
    body.putString(SocialRegisterRequestParams.PASSWORD, password);
    body.putString(SocialRegisterRequestParams.LAST_NAME, lastName);
    body.putString("device", device);
    body.putString(SocialRegisterRequestParams.FIRST_NAME, firstName);
    body.putString(SocialRegisterRequestParams.PLATFORM, "mobile");

    Bundle bundle = new Bundle();
    bundle.putParcelable("com.obvara.android.arg.uri", uri);
    bundle.putBundle("com.obvara.android.arg.body.params", body);
    bundle.putString("HTTP_VERB", HttpHelper.Verbs.POST.name());

    return bundle;
  }

  /**
   * Body key names; TEMP_ID maps the temporary user id to tempId.
   */
  public interface SocialRegisterRequestParams extends RequestParams {
    String FIRST_NAME = "firstname";
    String LAST_NAME = "lastname";
    String EMAIL = "email";
    String PASSWORD = "password";
    String LOCALE = "locale";
    String PLATFORM = "platform";
    String NETWORK = "network";
    String TEMP_ID = "tempId";
  }
}
