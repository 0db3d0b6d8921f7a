/*
 * Turns each incoming intent into one form-encoded POST to the intent's data URI and hands the
 * outcome to the subclass's handleResponse. processIntent runs first, so a subclass can read
 * extras before the request is built. A missing params bundle, a network exception, a non-200
 * status or an unreadable body all reach the subclass through that same handleResponse call, as an
 * empty ObvaraResponse.
 */
package com.obvara.android.mito.http;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.obvara.android.mito.webservice.WSHelper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.UnknownHostException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

/**
 * Base for services that send one POST per intent. Subclasses get the result only through
 * handleResponse, either the server body or an empty ObvaraResponse when a request can't be
 * made or fails.
 */
public abstract class HttpIntentService extends IntentService {
	/**
	 * JSON key that subclasses look for in a 200 body to detect an error reported by the server.
	 */
	public static final String ERROR = "error";

	public HttpIntentService(String name) {
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle params = null;

		if (intent.getExtras() == null ) {
			notifyOnError();
		}
		else {
			if (intent.getExtras().getBundle("com.obvara.android.arg.params") == null) {
				notifyOnError();
			}
			else {
				// The form fields sit in a bundle nested under the same key inside the outer
				// params bundle. If that inner bundle is absent, params stays null and the POST is
				// sent without a body.
				params = intent.getExtras().getBundle("com.obvara.android.arg.params").getBundle("com.obvara.android.arg.params");

				this.processIntent(intent);

				Uri uri = intent.getData();

				HttpResponse response = null;
				HttpEntity responseEntity = null;
				StatusLine responseStatus = null;
				int statusCode;

				HttpPost request = new HttpPost();

				// Null is passed so nothing goes into the query string; the fields travel as the
				// form body instead.
				WSHelper.attachUriWithQuery(request, uri, null);

				try {
					if (params != null) {
						UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(WSHelper.paramsToList(params));
						request.setEntity(formEntity);
					}

					HttpClient client = WSHelper.getClient();
					response = client.execute(request);
				}
				catch (Exception e) {
					// Unknown-host failures, typical when offline, are not sent to Crashlytics. In
					// every exception case response stays null, so the error branch below runs.
					if(!(e instanceof UnknownHostException)){
						Crashlytics.logException(e);
					}
				}

				if (response != null && response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
					responseEntity = response.getEntity();
					responseStatus = response.getStatusLine();
					statusCode = responseStatus.getStatusCode();

					try {
						ObvaraResponse obvaraResponse = new ObvaraResponse(responseEntity != null ? EntityUtils.toString(responseEntity) : null, statusCode);
						this.handleResponse(obvaraResponse);
					}
					catch (IOException | JSONException e) {
						Log.e("OBVARA ANDROID ", "Caught Exception", e);
						Crashlytics.logException(e);
						// Only an unreadable body triggers the error callback. A JSONException
						// thrown by the subclass's own handleResponse is logged and not reported a
						// second time.
						if (e instanceof IOException) { notifyOnError(); }
					}
				}
				else { notifyOnError(); }
			}
		}
	}

	protected void processIntent(Intent intent) { }

	public abstract void handleResponse(ObvaraResponse response) throws JSONException;

	/**
	 * The subclass's JSONException is caught here because this call sits outside the try blocks of
	 * onHandleIntent.
	 */
	private void notifyOnError() {
		try {
			this.handleResponse(new ObvaraResponse());
		} catch (JSONException e) {
			Log.e("OBVARA ANDROID ", "Caught Exception", e);
			Crashlytics.logException(e);
		}
	}
}
