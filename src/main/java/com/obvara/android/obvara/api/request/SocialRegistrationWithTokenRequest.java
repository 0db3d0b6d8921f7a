/*
 * Builds the argument bundle for a POST that registers a user through a social network access
 * token. createRequest reads five positional strings, puts four of them and two fixed values into
 * a body bundle, and puts the network id into the URL path. It then wraps the body, URI and verb
 * in one outer bundle under the keys the request machinery reads.
 */
package com.obvara.android.obvara.api.request;

import android.net.Uri;
import android.os.Bundle;

import com.obvara.android.obvara.api.request.params.RequestParams;
import com.obvara.android.obvara.api.request.params.SocialRegisterRequestParams;
import com.obvara.android.obvara.http.HttpHelper;
import com.obvara.android.obvara.http.UriBuilder;

import org.json.JSONException;

public class SocialRegistrationWithTokenRequest extends Request {

    /*** List of fields required by this API call*/
    private interface BodyParams{
        String NETWORK_ACCESS_TOKEN = "networkAccessToken";
        String PERMISSIONS = "permissions";
        String DEVICE = "device";
        String UUID = "uuid";
        String PLATFORM = "platform";
        String CALLBACK = "callback";
    }

    private interface Path {
        String URL = "user/network/{networkId}/registrationWithToken";
    }

    @Override
    protected Bundle createRequest(String... values) throws JSONException {
        // values must hold at least five entries, in the order token, permissions, device, uuid,
        // network id; fewer throws ArrayIndexOutOfBoundsException.
        String accessToken = values[0];
        String permissions = values[1];
        String device = values[2];
        String uuid = values[3];
        String networkId = values[4];

        Uri uri;
        Bundle bodyParams;
        Bundle everyRequest;

        bodyParams = new Bundle();
        bodyParams.putString(BodyParams.NETWORK_ACCESS_TOKEN, accessToken);
        bodyParams.putString(BodyParams.PERMISSIONS, permissions);
        bodyParams.putString(BodyParams.DEVICE, device);
        bodyParams.putString(BodyParams.UUID, uuid);
        // Platform and callback are constants, not caller input, so every registration sends
        // "mobile" and the same callback URI.
        bodyParams.putString(BodyParams.PLATFORM, RequestParams.MOBILE);
        bodyParams.putString(BodyParams.CALLBACK, SocialRegisterRequestParams.REGISTER_CALLBACK);

        // The template has a single placeholder, {networkId}, and networkId is the only value
        // passed for it; networkId never goes into the body.
        uri = UriBuilder.buildUri(Path.URL,networkId);

        everyRequest = new Bundle();
        everyRequest.putBundle("com.obvara.android.arg.body.params", bodyParams);
        everyRequest.putParcelable("com.obvara.android.arg.uri",uri);
        everyRequest.putString("HTTP_VERB", HttpHelper.Verbs.POST.name());

        return everyRequest;
    }
}
