/*
 * Loads one ObvaraResponse in the background by sending a GET or POST built from a URI and a
 * params bundle. It keeps the last delivered result so that a restart with the same action
 * redelivers it without a new request. A 200 response may also be passed to LoaderResponseHandler,
 * keyed by the action string. An exception broadcasts a no-connection message and shows a toast on
 * the thread that created the loader. Reset clears the cached result, so the next start fetches
 * again.
 */
package com.obvara.android.mito.http;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.AsyncTaskLoader;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.obvara.android.mito.helpers.LoaderResponseHandler;
import com.obvara.android.mito.helpers.MitoBroadcastSender;
import com.obvara.android.mito.webservice.WSHelper;
import com.obvara.mito.R;

import java.net.HttpURLConnection;
import java.net.UnknownHostException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.util.EntityUtils;

/**
 * Runs one GET or POST against mAction. A failure yields an ObvaraResponse with code
 * CONNECTION_ERROR (0) instead of throwing.
 */
public class HttpLoader extends AsyncTaskLoader<ObvaraResponse> {
	/**
	 * Web service subclasses compare ObvaraResponse.getCode() with this to recognise a successful
	 * result.
	 */
	public static final int RESULT_OK = 200;
	/**
	 * Code given to the response when no 200 was received; it is also the message arg that
	 * triggers the no-network toast.
	 */
	public static final int CONNECTION_ERROR = 0;

	public enum HTTPVerb {
		GET,
		POST
	}

	private HTTPVerb mVerb;
	private Uri mAction;
	private Bundle mParams;
	private ObvaraResponse mObvaraResponse;
	/**
	 * When false, the 200 response is still returned but is not passed to LoaderResponseHandler.
	 */
	private boolean allowHandle = true;

	/**
	 * Set from the same argument as mAction; onStartLoading compares the two before redelivering
	 * the cached result.
	 */
	private Uri oldAction;

	public HttpLoader(Context context, final HTTPVerb verb, Uri action, Bundle params) {
		super(context);

		oldAction = action;
		this.mVerb = verb;
		this.mAction = action;
		this.mParams = params;
	}

	private static String verbToString(HTTPVerb verb) {
		// Stays empty only if neither case matches.
		String verbString = "";

		switch (verb) {
			case POST:
				verbString = "POST";
				break;
			case GET:
				verbString = "GET";
				break;
		}

		return verbString;
	}

	@Override
	protected void onStartLoading() {
		// A cached result is delivered at once, and the next line then decides whether to fetch
		// again. With a cached result and no content change, no request is made.
		if (oldAction != null && oldAction.equals(mAction) && mObvaraResponse != null) {
			super.deliverResult(mObvaraResponse);
		}
		if (mObvaraResponse == null || takeContentChanged()) { forceLoad(); }
	}

	@Override
	public ObvaraResponse loadInBackground() {
		ObvaraResponse obvaraResponse = null;
		Bundle parameters =  null;

		// Without an action no request is sent, and the result is an empty ObvaraResponse rather
		// than one carrying CONNECTION_ERROR.
		if (this.mAction == null) { return new ObvaraResponse(); }

		if (this.mParams != null) {
			parameters =  this.mParams;
		}

		boolean handled = false;
		HttpResponse response = null;
		HttpEntity responseEntity = null;
		StatusLine responseStatus = null;
		int statusCode;

		HttpRequestBase request = null;

		try {
			switch (this.mVerb) {
				case POST:
					request = new HttpPost();
					// POST sends the parameters as a form body, while GET below puts them in the
					// query string.
					WSHelper.attachUriWithQuery(request, this.mAction, null);
					if (parameters != null) {
						UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(WSHelper.paramsToList(parameters));
						((HttpPost) request).setEntity(formEntity);
					}
					break;
				case GET:
					request = new HttpGet();
					WSHelper.attachUriWithQuery(request, this.mAction, parameters);
					break;
			}

			HttpClient client = WSHelper.getClient();
			response = client.execute(request);

			// A non-200 status skips this block without throwing. The caller then gets a
			// CONNECTION_ERROR response, but no broadcast and no toast.
			if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
				responseEntity = response.getEntity();
				responseStatus = response.getStatusLine();
				statusCode = responseStatus.getStatusCode();

				obvaraResponse =
										new ObvaraResponse(responseEntity != null ?
													EntityUtils.toString(responseEntity) : null,
										statusCode);

				LoaderResponseHandler loaderResponseHandler = new LoaderResponseHandler(getContext().getApplicationContext());

				if(allowHandling() ) {
					loaderResponseHandler.handleResponse(this.mAction.toString(), obvaraResponse);
				}

				handled = true;
				return obvaraResponse;
			}
		}
		catch (Exception e) {
			if(!(e instanceof UnknownHostException)) {
				Crashlytics.logException(e);
			}
			MitoBroadcastSender.sendNoConnectionMessage(getContext());
			// The toast is routed through the handler, which is bound to the loader's creating
			// thread, because this method runs on a background thread.
			final Message msg = new Message();
			new Thread(){
				@Override
				public void run() {
					msg.arg1 = CONNECTION_ERROR;
					handler.sendMessage(msg);
				}
			}.start();
		}

		// Covers both the non-200 and the exception paths. For example, a 404 ends here as
		// ObvaraResponse(null, 0).
		if (!handled) {
			obvaraResponse = new ObvaraResponse(null, CONNECTION_ERROR);
		}

		return obvaraResponse;
	}

	public void setAllowHandle (boolean handle) {
		this.allowHandle = handle;
	}

	public boolean allowHandling () {
		return this.allowHandle;
	}

	@Override
	public void deliverResult(ObvaraResponse data) {
		// Storing the result here is what lets onStartLoading redeliver it without another
		// request.
		mObvaraResponse = data;
		super.deliverResult(data);
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}

	@Override
	protected void onReset() {
		super.onReset();

		onStopLoading();

		// Dropping the cached result forces a fresh request on the next start.
		mObvaraResponse = null;
	}

	/**
	 * Built in a field initializer, so it uses the Looper of the thread that constructs the
	 * loader. Returning false lets the Handler's own handleMessage run after the toast.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.arg1) {
				case CONNECTION_ERROR:
					Toast.makeText(getContext(), R.string.no_network_connection, Toast.LENGTH_SHORT).show();
                break;
            }
            return false;
        }
    });
}
