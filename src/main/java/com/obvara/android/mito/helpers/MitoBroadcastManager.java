/*
 * Receives the app's broadcasts and dispatches them by action: post-limit and user-information
 * updates go to MitoVersionManager, remote logout goes to MitoEngine, and base-URL responses
 * update WSConfiguration. After either version-related update it re-broadcasts a schedule-limit
 * action so other listeners refresh. After a base-URL response it broadcasts whether the service
 * is available.
 */
package com.obvara.android.mito.helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.obvara.android.mito.MitoEngine;
import com.obvara.android.mito.authentication.AuthenticationManagerFactory;
import com.obvara.android.mito.webservice.WSConfiguration;

import org.json.JSONObject;

/**
 * This class is in charge of receiving and notifying Plugins.
 * 
 */
public class MitoBroadcastManager extends BroadcastReceiver implements MitoBroadcastSender.Broadcasts,
		MitoBroadcastSender.Params {

	public static final String APPLICATION_MUST_UPDATE_SCHEDULE_LIMIT_ACTION = "com.obvara.android.mito.UPDATE_SCHEDULE_LIMIT_ACTION";

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final MitoVersionManager mitoVersionManager = MitoVersionManager.getInstance(context);
		// The action constants are used unqualified because the class implements the
		// MitoBroadcastSender interfaces.
		if (intent.getAction().equals(UPDATE_POST_LIMIT_ACTION)) {
			mitoVersionManager.handleUpdatePostLimit(intent);
		} else if (intent.getAction().equals(UPDATE_USER_INFORMATION)) {
			final String loaderResponse = intent.getStringExtra(MitoBroadcastSender.Params.RESPONSE);
			mitoVersionManager.handleObvaraUserInformationResponse(loaderResponse);
		} else if (intent.getAction().equals(NETWORK_LOGOUT)) {
			final MitoEngine mitoEngine = MitoEngine.getInstance(context.getApplicationContext());
			// Reads the literal "kind" extra, matching what sendNetworkLogoutBroadcast puts, not
			// Params.KIND.
			final String kind = intent.getStringExtra("kind");
			mitoEngine.onPluginRemoteLogout(kind);
		} else if (intent.getAction().equals(GET_BASE_URL)) {
			final String response = intent.getStringExtra(MitoBroadcastSender.Params.RESPONSE);
			handleGetBaseURLResponse(response, context);
		}
		// Runs after the dispatch above, so MitoVersionManager has already processed the update
		// when listeners are told.
		if (intent.getAction().equals(UPDATE_POST_LIMIT_ACTION)
				|| intent.getAction().equals(UPDATE_USER_INFORMATION)) {
			final Intent i = new Intent(APPLICATION_MUST_UPDATE_SCHEDULE_LIMIT_ACTION);
			context.sendBroadcast(i);
		}

	}

	/**
	 * Applies the base URLs from the server response and notifies whether the
	 * service is available.
	 * 
	 * @param response
	 * @param context
	 */
	private void handleGetBaseURLResponse(final String response, final Context context) {
		if (response != null) {
			try {
				AuthenticationManagerFactory.getAuthenticationManager(context);
				String urlBase;
				String noTracking;
				boolean serviceAvailable;
				Crashlytics.log("handleGetBaseURLResponse: response: " + response);
				final JSONObject jo = new JSONObject(response);
				// optString with a null fallback lets absent keys be told apart from present ones.
				// Blank or missing URLs are skipped so the current ones stay in place, and a
				// missing service_available counts as available.
				urlBase = jo.optString("url_base", null);
				noTracking = jo.optString("no_tracking_url", null);
				serviceAvailable = jo.optBoolean("service_available", true);
				if (urlBase != null && !"".equals(urlBase.trim())) {
					WSConfiguration.setBaseURL(urlBase, context);
				}
				if (noTracking != null && !"".equals(noTracking.trim())) {
					WSConfiguration.setNoTrackingBaseURL(noTracking, context);
				}
				Crashlytics.setString("url_base", WSConfiguration.getBaseURL());
				Crashlytics.setString("no_tracking_base_url", WSConfiguration.getNoTrackingBaseURL());
				notifyObvaraServiceAvailable(serviceAvailable, context);
			} catch (final Exception e) {
				Log.e("OBVARA ANDROID ", "Caught Exception", e);
				Crashlytics.logException(e);
			}
		}
	}

	/**
	 * Receivers read the flag from the SERVICE_AVAILABLE boolean extra.
	 */
	private void notifyObvaraServiceAvailable(final boolean serviceAvailable, final Context context) {
		final Intent i = new Intent();
		i.setAction("com.obvara.android.mito.update.SERVICE_AVAILABLE_UPDATE");
		i.putExtra("SERVICE_AVAILABLE", serviceAvailable);
		context.sendBroadcast(i);
	}
}
