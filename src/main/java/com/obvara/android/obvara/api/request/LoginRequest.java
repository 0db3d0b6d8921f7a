/*
 * Builds the bundle for an email and password login: a POST to user/login whose body carries the
 * credentials, a fixed platform of mobile, the device uuid and name, and the locale. No
 * access-token header is set, and the bundle uses the same literal keys for uri, body and verb as
 * the other request classes.
 */
package com.obvara.android.obvara.api.request;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.obvara.android.obvara.api.request.params.RequestParams;
import com.obvara.android.obvara.http.HttpHelper;
import com.obvara.android.obvara.http.UriBuilder;

import org.json.JSONException;

public class LoginRequest extends Request {
  @Override
  protected Bundle createRequest(String... args) throws JSONException {
    // args order is email, password, uuid, device, locale; all five must be present.
    String email = args[0];
    String password = args[1];
    String uuid = args[2];
    String device = args[3];
    String locale = args[4];

    Uri uri = UriBuilder.buildUri("user/login");

    Bundle body = new Bundle();
    // htmlEncode turns &, <, >, and quotes into entities, so a password a&b is sent as a&amp;b.
    body.putString(LoginRequestParams.EMAIL, TextUtils.htmlEncode(email));
    body.putString(LoginRequestParams.PASSWORD, TextUtils.htmlEncode(password));
    // The platform is always the literal mobile, and uuid, device and locale are stored unencoded,
    // unlike email and password.
    body.putString(LoginRequestParams.PLATFORM, "mobile");
    body.putString(LoginRequestParams.UUID, uuid);
    body.putString(LoginRequestParams.DEVICE, device);
    body.putString("locale", locale);

    Bundle bundle = new Bundle();
    bundle.putBundle("com.obvara.android.arg.body.params", body);
    bundle.putParcelable("com.obvara.android.arg.uri", uri);
    bundle.putString("HTTP_VERB", HttpHelper.Verbs.POST.name());

    return bundle;
  }

  /**
   * Body key names for this request; locale is written with a literal key instead.
   */
  public interface LoginRequestParams extends RequestParams {
    String EMAIL = "email";
    String PASSWORD = "password";
    String PLATFORM = "platform";
    String UUID = "uuid";
    String DEVICE = "device";
  }
}
