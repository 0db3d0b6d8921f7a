/*
 * Builds the argument bundle for a GET that checks a user's PIN. The user id and the PIN each
 * appear twice: once in the URL path and once as the query parameters "uid" and "pin". The access
 * token is sent as a header.
 */
package com.obvara.android.obvara.api.request;

import android.net.Uri;
import android.os.Bundle;

import com.obvara.android.obvara.api.request.params.RequestParams;
import com.obvara.android.obvara.http.HttpHelper;
import com.obvara.android.obvara.http.UriBuilder;

import org.json.JSONException;

public class VerifyPinRequest extends Request {

    /**
     * Inherits every shared request key and adds "pin", the name of the query parameter that
     * carries the PIN.
     */
    public interface VerifyCodeParams extends RequestParams{
        String PIN = "pin";
    }

    private interface Path {
        String URL = "user/{userId}/pin/{pin}/verify";
    }

    @Override
    protected Bundle createRequest(String... values) throws JSONException {
        // Needs at least three values, in the order access token, user id, PIN.
        String accessToken = values[0];
        String userId = values[1];
        String verifyCodePin = values[2];

        Uri uri;
        Bundle queryParams;
        Bundle everyRequest;
        Bundle headers;

        uri = UriBuilder.buildUri(Path.URL, userId, verifyCodePin);

        queryParams = new Bundle();
        queryParams.putString(RequestParams.UID, userId);
        queryParams.putString(VerifyCodeParams.PIN, verifyCodePin);

        headers = new Bundle();
        headers.putString(RequestParams.OBVARA_ACCESS_TOKEN, accessToken);

        everyRequest = new Bundle();
        everyRequest.putBundle("com.obvara.android.arg.query.params", queryParams);
        everyRequest.putBundle("com.obvara.android.arg.headers", headers);
        everyRequest.putParcelable("com.obvara.android.arg.uri",uri);
        everyRequest.putString("HTTP_VERB", HttpHelper.Verbs.GET.name());

        return everyRequest;
    }
}
