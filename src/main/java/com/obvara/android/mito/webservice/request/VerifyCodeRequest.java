/*
 * Builds the argument bundle for the code-verification call by nesting the caller's post
 * parameters next to the parsed verification endpoint URI, each under its own fixed string key.
 */
package com.obvara.android.mito.webservice.request;

import android.net.Uri;
import android.os.Bundle;

import com.obvara.android.mito.webservice.WSConfiguration;
import com.obvara.android.mito.webservice.request.params.VerifyCodeParams;

import org.json.JSONException;

/**
 * Implementing VerifyCodeParams puts its keys and the inherited RequestParams keys in scope
 * without qualification.
 */
public class VerifyCodeRequest extends Request implements VerifyCodeParams {

    @Override
    protected Bundle createRequest(final Bundle bundlePostParams)
            throws JSONException {
        String url = WSConfiguration.getVerifyCodeEndpoint();
        final Uri uri = Uri.parse(url);

        final Bundle operationArguments = new Bundle();
        operationArguments.putBundle("com.obvara.android.arg.params", bundlePostParams);

        operationArguments.putParcelable("com.obvara.android.arg.uri", uri);

        return operationArguments;

    }
}
