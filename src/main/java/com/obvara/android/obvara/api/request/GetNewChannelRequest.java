/*
 * Builds a POST to an endpoint string from UriBuilder, sending a user id and a device id as body
 * fields. No token header is sent.
 */
package com.obvara.android.obvara.api.request;

import android.net.Uri;
import android.os.Bundle;

import com.obvara.android.obvara.http.HttpHelper;
import com.obvara.android.obvara.http.UriBuilder;

import org.json.JSONException;

public class GetNewChannelRequest extends Request  {

    /**
     * These are the body key names; the user id is sent under "uuid".
     */
    public static final String USER_ID = "uuid";
    public static final String DEVICE_ID = "deviceid";

    @Override
    protected Bundle createRequest(String... params) throws JSONException {
        // The user id is at index 0 and the device id at index 1.
        String userId = params[0];
        String deviceid = params[1];

        Bundle bundleParams = new Bundle();
        bundleParams.putString(USER_ID, userId);
        bundleParams.putString(DEVICE_ID, deviceid);

        String url = UriBuilder.getNewChannelEndpoint();
        Uri uri = Uri.parse(url);

        Bundle bundle = new Bundle();
        bundle.putBundle("com.obvara.android.arg.body.params", bundleParams);
        bundle.putParcelable("com.obvara.android.arg.uri", uri);
        bundle.putString("HTTP_VERB", HttpHelper.Verbs.POST.name());
        return bundle;
    }
}
