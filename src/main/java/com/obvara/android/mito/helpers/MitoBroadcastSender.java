/*
 * Builds and sends broadcast intents that tell plugins and screens to refresh: header, settings,
 * connection status, offline state, friends, hashtags, images, media objects, user information,
 * remote logout and base URLs. Broadcasts holds the action strings and Params holds the extra
 * keys; MitoBroadcastManager receives the user-information, logout and base-URL actions. Most
 * methods send a bare action, and the rest attach a message, a kind or a response string.
 */
package com.obvara.android.mito.helpers;

import android.content.Context;
import android.content.Intent;

import com.obvara.android.obvara.http.HttpResponse;
import com.obvara.android.obvara.util.NetworkUtils;

import org.json.JSONObject;

/**
 * This class is in charge of sending messages to plugins.
 * 
 */
public class MitoBroadcastSender {

	/**
	 * Obvara Broadcasts.
	 * 
	 * 
	 */
	public interface Broadcasts {
		/**
		 * Action strings must match exactly on sender and receiver. UPDATE_POST_LIMIT_ACTION,
		 * UPDATE_USER_INFORMATION, NETWORK_LOGOUT and GET_BASE_URL are the ones
		 * MitoBroadcastManager dispatches on.
		 */
		String REDRAW_PLUGINS_HEADER_BROADCAST = "redrawPlugin";
		String UPDATE_SETTINGS = "updateSettings";
		String MITO_INTERNET_CONNECTION_STATUS_ON = "mito_internet_connection_status_on";
		String MITO_INTERNET_CONNECTION_STATUS_OFF = "mito_internet_connection_status_off";
		String UPDATE_MEDIA_OBJECT_UI = "updateMediaObjectOnUI";
		String UPDATE_PLUGINS_OFFLINE_STATUS = "showOffLineStatus";
		String SHOW_PLUGIN_OFFLINE_MESSAGE = "showOffLineMessage";
		String UPDATE_FRIENDS_UI = "updateFriendsOnUI";
		String UPDATE_HASHTAGS_UI = "updateHashTagsOnUI";
		String UPDATE_POST_LIMIT_ACTION = "com.obvara.android.mito.update.post.limit";
		String UPDATE_USER_INFORMATION = "com.obvara.android.mito.get.account.information";
		String UPDATE_PLUGINS_IMG_URL = "updatePluginsUrlImages";
		String NETWORK_LOGOUT = "com.obvara.android.mito.mitopluing.logout.callback";
		String GET_BASE_URL = "com.obvara.android.obvara.service.baseurl.callback";
	}

	public interface Params {
		String SHOW = "SHOW";
		String MESSAGE = "MESSAGE";
		/**
		 * KIND is stored under the key "name", so receivers must look it up through Params.KIND
		 * rather than the word kind.
		 */
		String KIND = "name";
		String RESPONSE = "response";
	}

	/**
	 * Redraw the header bar up top.
	 * 
	 * @param context
	 */
	public static void redrawHeaderBar(final Context context) {
		final Intent intent = new Intent();
		intent.setAction(Broadcasts.REDRAW_PLUGINS_HEADER_BROADCAST);
		context.sendBroadcast(intent);
	}

	public static void updateSettings(final Context context) {
		final Intent intent = new Intent();
		intent.setAction(Broadcasts.UPDATE_SETTINGS);
		context.sendBroadcast(intent);
	}


	/**
	 * This method broadcasts the current internet connection status.
	 * 
	 * @param context
	 */
	public static void sendNoConnectionMessage(final Context context) {
		final boolean isConnected = NetworkUtils.isNetworkConnection(context);
		final Intent intent = new Intent();
		// The action itself carries the status, so receivers need no extra: connected sends the on
		// action, otherwise the off action.
		if (isConnected) {
			intent.setAction(Broadcasts.MITO_INTERNET_CONNECTION_STATUS_ON);
		} else {
			intent.setAction(Broadcasts.MITO_INTERNET_CONNECTION_STATUS_OFF);
		}
		context.sendBroadcast(intent);
	}

	public static void sendUpdatePluginsOfflineStatus(final Context context) {
		final Intent intent = new Intent();
		intent.setAction(Broadcasts.UPDATE_PLUGINS_OFFLINE_STATUS);
		context.sendBroadcast(intent);
	}

	public static void sendShowNetworkOfflineMessage(final Context context, final String message) {
		final Intent intent = new Intent();
		// A null message sends SHOW false and no MESSAGE extra. Any non-null message, even an
		// empty one, sends SHOW true along with the text.
		final boolean show = (message != null);
		intent.putExtra(Params.SHOW, show);
		if (show) {
			intent.putExtra(Params.MESSAGE, message);
		}
		intent.setAction(Broadcasts.SHOW_PLUGIN_OFFLINE_MESSAGE);
		context.sendBroadcast(intent);
	}

	public static void sendUpdatePagesInfoBroadcast(final Context context, final JSONObject response,
			final String kind) {
		final Intent intent = new Intent();
		intent.putExtra(Params.KIND, kind);
		// The JSON travels as a string under RESPONSE, and MitoBroadcastManager hands it on
		// unparsed to MitoVersionManager. setPackage limits delivery to receivers in this app.
		intent.putExtra(Params.RESPONSE, response.toString());
		intent.setAction(Broadcasts.UPDATE_USER_INFORMATION);
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

	public static void updatePluginsImgUrl(final Context context) {
		final Intent intent = new Intent();
		intent.setAction(Broadcasts.UPDATE_PLUGINS_IMG_URL);
		context.sendBroadcast(intent);
	}

	public static void sendUpdateHashTags(final Context context) {
		final Intent intent = new Intent();
		intent.setAction(Broadcasts.UPDATE_HASHTAGS_UI);
		context.sendBroadcast(intent);
	}

	/**
	 * Notifies that the friends of the given provider changed.
	 * @param context
	 */
	public static void sendUpdateFriends(final Context context, final String mProvider) {
		final Intent intent = new Intent();
		// The provider goes under Params.KIND, that is, the key "name".
		intent.putExtra(MitoBroadcastSender.Params.KIND, mProvider);
		intent.setAction(Broadcasts.UPDATE_FRIENDS_UI);
		context.sendBroadcast(intent);
	}
	
	public static void sendNetworkLogoutBroadcast(final Context context, final HttpResponse response, final String kind) {
		final Intent intent = new Intent();
		// Uses the literal "kind" key, which is what MitoBroadcastManager reads back; this differs
		// from Params.KIND.
		intent.putExtra("kind", kind);
		intent.setAction(Broadcasts.NETWORK_LOGOUT);
		context.sendBroadcast(intent);
	}
	
	public static void sendGetBaseURLBroadcast(final Context context, final HttpResponse response) {
		final Intent intent = new Intent();
		// The receiver parses this string as a JSON object. If toString does not yield JSON text,
		// the base URLs are left unchanged.
		intent.putExtra(Params.RESPONSE, response.toString());
		intent.setAction(Broadcasts.GET_BASE_URL);
		context.sendBroadcast(intent);
	}

	public static void updateMediaObjectUI(final Context context) {
		final Intent intent = new Intent();
		intent.setAction(Broadcasts.UPDATE_MEDIA_OBJECT_UI);
		context.sendBroadcast(intent);
	}

}
