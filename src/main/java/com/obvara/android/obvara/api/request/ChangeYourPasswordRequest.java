/*
 * Builds a PUT to the user's password path that carries the old and new passwords as body fields
 * and the access token as a header. The caller supplies four positional strings.
 */
package com.obvara.android.obvara.api.request;

import android.net.Uri;
import android.os.Bundle;

import com.obvara.android.obvara.api.request.params.RequestParams;
import com.obvara.android.obvara.http.HttpHelper;
import com.obvara.android.obvara.http.UriBuilder;

import org.json.JSONException;

public class ChangeYourPasswordRequest extends Request {

    @Override
    protected Bundle createRequest(String... params) throws JSONException {
        // Order matters: token, user id, old password, new password. Swapping the last two would
        // send each password under the other's key.
        String accessToken = params[0];
        String userId = params[1];
        String oldPassword = params[2];
        String newPassword = params[3];

        // Only the user id fills the path; the token stays out of the URL.
        Uri uri = UriBuilder.buildUri("user/{userId}/password", userId);

        Bundle bundleParams = new Bundle();
        bundleParams.putString(ChangeYourPasswordParams.OLD_PASSWORD, oldPassword);
        bundleParams.putString(ChangeYourPasswordParams.NEW_PASSWORD, newPassword);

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
     * Key names under which the two passwords are stored in the body.
     */
    public interface ChangeYourPasswordParams extends RequestParams {
        String OLD_PASSWORD = "oldPassword";
        String NEW_PASSWORD = "newPassword";
    }
}
