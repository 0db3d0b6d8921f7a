/*
 * Builds the argument bundle for a POST that creates a post in a user's organization group.
 * createRequest puts three ids into the URL path, the caller's JSON text under "data" in the body,
 * and the access token in a header bundle. It returns all of them, with the verb, in one bundle.
 */
package com.obvara.android.obvara.api.request;

import android.net.Uri;
import android.os.Bundle;

import com.obvara.android.obvara.api.request.params.RequestParams;
import com.obvara.android.obvara.http.HttpHelper;
import com.obvara.android.obvara.http.UriBuilder;

import org.json.JSONException;

public class UploadPostObjectRequest extends Request{

    /*** List of fields required by this API call*/
    private interface BodyParams{
        String DATA = "data";
    }

    private interface Path {
        String URL = "user/{userId}/organization/{organizationId}/group/{groupId}/post";
    }

    @Override
    protected Bundle createRequest(String... values) throws JSONException {
        // Expected order is token, user id, organization id, group id, JSON data, so at least five
        // entries are required; jsonData is stored as text and never parsed here.
        String accessToken = values[0];
        String userId = values[1];
        String organizationId = values[2];
        String groupId = values[3];
        String jsonData = values[4];


        Uri uri;
        Bundle bodyParams;
        Bundle everyRequest;
        Bundle headers;

        uri = UriBuilder.buildUri(Path.URL, userId, organizationId, groupId);

        bodyParams = new Bundle();
        bodyParams.putString(BodyParams.DATA, jsonData);

        headers = new Bundle();
        headers.putString(RequestParams.OBVARA_ACCESS_TOKEN, accessToken);

        everyRequest = new Bundle();
        everyRequest.putParcelable("com.obvara.android.arg.uri",uri);
        // Bundle is itself Parcelable, so putParcelable stores the body bundle under the same key
        // that the other requests fill with putBundle.
        everyRequest.putParcelable("com.obvara.android.arg.body.params",bodyParams);
        everyRequest.putParcelable("com.obvara.android.arg.headers", headers);
        everyRequest.putString("HTTP_VERB", HttpHelper.Verbs.POST.name());

        return everyRequest;
    }
}
