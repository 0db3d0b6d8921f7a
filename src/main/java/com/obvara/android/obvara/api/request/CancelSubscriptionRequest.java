/*
 * Builds a POST that cancels an organization's subscription through an endpoint string taken from
 * UriBuilder. The token travels as a form-body field, not a header.
 */
package com.obvara.android.obvara.api.request;

import android.net.Uri;
import android.os.Bundle;

import com.obvara.android.obvara.api.request.params.RequestParams;
import com.obvara.android.obvara.http.HttpHelper;
import com.obvara.android.obvara.http.UriBuilder;

import org.json.JSONException;

public class CancelSubscriptionRequest extends Request {

    @Override
    protected Bundle createRequest(String... params) throws JSONException {
        // Expects token, organization id and locale at indices 0 to 2.
        String accessToken = params[0];
        String organizationId = params[1];
        String locale = params[2];

        String url = UriBuilder.getCancelSubscriptionEndpoint();
        Uri uri = Uri.parse(url);

        Bundle bundleParams = new Bundle();
        bundleParams.putString("access_token", accessToken);
        bundleParams.putString("locale", locale);
        bundleParams.putBoolean(SubscriptionParams.CANCEL, true);
        // The timestamp is the current epoch milliseconds written as a decimal string, so a clock
        // reading of 1500 ms would send "1500". It changes on every call.
        bundleParams.putString("ts", System.currentTimeMillis() + "");
        bundleParams.putString(SubscriptionParams.SOURCE, "v3");
        bundleParams.putString(SubscriptionParams.ORGANIZATION_ID, organizationId);

        // No headers bundle is stored, so the access token is sent only as the body field set
        // above.
        Bundle bundle = new Bundle();
        bundle.putBundle("com.obvara.android.arg.body.params", bundleParams);
        bundle.putParcelable("com.obvara.android.arg.uri", uri);
        bundle.putString("HTTP_VERB", HttpHelper.Verbs.POST.name());
        return bundle;
    }

    public interface SubscriptionParams extends RequestParams {
        String CANCEL = "cancel";
        String SOURCE = "source";
        String ORGANIZATION_ID = "orgId";
    }
}
