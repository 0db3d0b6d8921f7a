/*
 * Builds the account-creation call: a POST to user whose body holds first and last name, email,
 * password, device uuid and name, and a fixed platform of mobile. No access-token header is sent.
 */
package com.obvara.android.obvara.api.request;

import android.net.Uri;
import android.os.Bundle;

import com.obvara.android.obvara.api.request.params.RequestParams;
import com.obvara.android.obvara.http.HttpHelper;
import com.obvara.android.obvara.http.UriBuilder;

import org.json.JSONException;

public class RegisterRequest extends Request {
  @Override
  protected Bundle createRequest(String... args) throws JSONException {
    // args order is firstName, lastName, email, password, uuid, device; all six are required.
    String firstName = args[0];
    String lastName = args[1];
    String email = args[2];
    String password = args[3];
    String uuid = args[4];
    String device = args[5];

    Uri uri = UriBuilder.buildUri("user");
    Bundle body = new Bundle();
    body.putString(RegisterRequestParams.FIRST_NAME, firstName);
    body.putString(RegisterRequestParams.LAST_NAME, lastName);
    body.putString(RegisterRequestParams.EMAIL, email);
    // Unlike LoginRequest, email and password are not HTML-encoded here, so a password a&b is sent
    // as a&b.
    body.putString(RegisterRequestParams.PASSWORD, password);
    body.putString(RegisterRequestParams.PLATFORM, "mobile");
    body.putString("uuid", uuid);
    body.putString("device", device);

    Bundle bundle = new Bundle();
    bundle.putParcelable("com.obvara.android.arg.uri", uri);
    bundle.putBundle("com.obvara.android.arg.body.params", body);
    bundle.putString("HTTP_VERB", HttpHelper.Verbs.POST.name());

    return bundle;
  }

  /**
   * Body key names; uuid and device are written with literal keys instead.
   */
  public interface RegisterRequestParams extends RequestParams {
    String FIRST_NAME = "firstname";
    String LAST_NAME = "lastname";
    String EMAIL = "email";
    String PASSWORD = "password";
    String PLATFORM = "platform";
  }
}
