/*
 * Builds the argument bundle for a video media search, pairing the caller's parameters with the
 * parsed search endpoint URI.
 */
package com.obvara.android.mito.webservice.request;

import android.net.Uri;
import android.os.Bundle;

import com.obvara.android.mito.webservice.WSConfiguration;

import org.json.JSONException;

public class VideosSearchMediaRequest extends Request {

	@Override
	protected Bundle createRequest(Bundle bundlePostParams) throws JSONException {
		String url = WSConfiguration.getVideosSearchMediaEndpoint();
		final Uri uri = Uri.parse(url);
		final Bundle operationArguments = new Bundle();
		operationArguments.putBundle("com.obvara.android.arg.params", bundlePostParams);
		// These are the same two keys VerifyCodeRequest uses, so only the endpoint differs.
		operationArguments.putParcelable("com.obvara.android.arg.uri", uri);
		return operationArguments;
	}
}
