/*
 * Builds a PUT that completes verification by placing the pin in the path
 * user/{userId}/pin/{pin}/complete, with the device id, a provider of OBVARA and a method of EMAIL
 * in the body. The path extends the user/{userId}/pin path that
 * SendEmailWithVerificationPinRequest posts to.
 */
package com.obvara.android.obvara.api.request;

import android.net.Uri;
import android.os.Bundle;

import com.obvara.android.obvara.api.request.params.RequestParams;
import com.obvara.android.obvara.http.HttpHelper;
import com.obvara.android.obvara.http.UriBuilder;

import org.json.JSONException;

public class RegisterVerificationPinRequest extends Request implements RequestParams {
  @Override
  protected Bundle createRequest(String... args) throws JSONException {
    // args order is accessToken, userId, emailPin, deviceId; the pin becomes the second path
    // segment, not a body field.
    String accessToken = args[0];
    String userId = args[1];
    String emailPin = args[2];
    String deviceId = args[3];

    Uri uri = UriBuilder.buildUri("user/{userId}/pin/{pin}/complete", userId, emailPin);

    Bundle body = new Bundle();
    body.putString(RegisterVerificationPinParams.DEVICE_ID, deviceId);
    // Provider and verification method are fixed literals, so this class always reports email
    // verification.
    body.putString(RegisterVerificationPinParams.PROVIDER, "OBVARA");
    body.putString(RegisterVerificationPinParams.VERIFICATION_METHOD, "EMAIL");

    Bundle headers = new Bundle();
    headers.putString("Obvara-AccessToken", accessToken);

    Bundle bundle = new Bundle();
    bundle.putBundle("com.obvara.android.arg.headers", headers);
    bundle.putBundle("com.obvara.android.arg.body.params", body);
    bundle.putParcelable("com.obvara.android.arg.uri", uri);
    bundle.putString("HTTP_VERB", HttpHelper.Verbs.PUT.name());

    return bundle;
  }

  public interface RegisterVerificationPinParams extends RequestParams {
    String DEVICE_ID = "deviceId";
    String PROVIDER = "provider";
    String VERIFICATION_METHOD = "verificationMethod";
  }
}
