/*
 * Routes loader responses by endpoint: only the user-information endpoint's data is handed to the
 * shared MitoVersionManager, and any other endpoint is ignored.
 */
package com.obvara.android.mito.helpers;

import android.content.Context;

import com.obvara.android.mito.http.ObvaraResponse;
import com.obvara.android.mito.webservice.WSConfiguration;

public class LoaderResponseHandler {

	MitoVersionManager mitoVersionManager;

	public LoaderResponseHandler(final Context context) {
		mitoVersionManager = MitoVersionManager.getInstance(context);
	}

	public void handleResponse(final String endpoint, final ObvaraResponse obvaraResponse) {
		if (WSConfiguration.getObvaraUserInformationEndpoint().equals(endpoint)) {
			mitoVersionManager.handleObvaraUserInformationResponse(obvaraResponse.getData());
		}

	}
}
