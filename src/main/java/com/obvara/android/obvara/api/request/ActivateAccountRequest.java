/*
 * Builds the PUT arguments that activate one network page for an organization. Seven required
 * positional strings and an optional eighth page name fill a five-id path, a body with the locale
 * and optionally the name, and a token header.
 */
package com.obvara.android.obvara.api.request;

import android.net.Uri;
import android.os.Bundle;

import com.obvara.android.obvara.api.request.params.RequestParams;
import com.obvara.android.obvara.http.HttpHelper;
import com.obvara.android.obvara.http.UriBuilder;

import org.json.JSONException;

public class ActivateAccountRequest extends Request {

    @Override
    protected Bundle createRequest(String... params) throws JSONException {
        // Indices 0 to 6 are required, in this order: token, user, organization, network, network
        // user, page, locale. A shorter array throws ArrayIndexOutOfBoundsException.
        String accessToken = params[0];
        String userId = params[1];
        String organizationId = params[2];
        String networkId = params[3];
        String networkUserId = params[4];
        String pageId = params[5];
        String locale = params[6];
        String name = null;

        // The page name is optional
        if (params.length > 7) {
            name = params[7];
        }

        Uri uri = UriBuilder.buildUri("user/{userId}/organization/{organizationId}/network/{networkId}/{networkUserId}/pages/{networkPageId}/activate",
                userId, organizationId, networkId, networkUserId, pageId);

        Bundle bundleParams = new Bundle();
        bundleParams.putString("locale", locale);
        // When no name is given, the name key is left out of the body rather than stored as null.
        // So eight params give a two-field body, and seven give locale only.
        if (name != null) {
            bundleParams.putString(ActivateParams.NAME, name);
        }

        Bundle headers = new Bundle();
        headers.putString("Obvara-AccessToken", accessToken);

        Bundle args = new Bundle();
        args.putBundle("com.obvara.android.arg.body.params", bundleParams);
        args.putParcelable("com.obvara.android.arg.uri", uri);
        args.putParcelable("com.obvara.android.arg.headers", headers);
        args.putString("HTTP_VERB", HttpHelper.Verbs.PUT.name());
        return args;
    }

    /**
     * Holds the body key name for the optional page name.
     */
    public interface ActivateParams extends RequestParams {
        String NAME = "name";
    }
}
