/*
 * Sends a user's plugin preferences to the web service and checks the reply. A caller builds the
 * request Bundle with buildRequest, which reads the current locale and the access token and user
 * id from the authentication manager, wraps the preferences under the plugin kind and passes it
 * all to WSHelper. The HttpIntentService base later hands the server reply to handleResponse. Only
 * a 200 reply is inspected, and a false "set_preferences" flag is logged, not reported back to the
 * caller.
 */
package com.obvara.android.mito.http.webservice;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.obvara.android.mito.authentication.AuthenticationManager;
import com.obvara.android.mito.authentication.AuthenticationManagerFactory;
import com.obvara.android.mito.http.ObvaraResponse;
import com.obvara.android.mito.http.HttpIntentService;
import com.obvara.android.mito.webservice.WSHelper;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class StorePluginsPreferencesWS extends HttpIntentService {

	
	public static final String STORE_PLUGINS_PREFERENCES_WS = "StorePluginPreferencesWS";

	public interface Params {
        String PREFERENCES = "preferences";
        String USER_ID = "uid";
    }

    public StorePluginsPreferencesWS() {
		super(STORE_PLUGINS_PREFERENCES_WS);
	}

	public StorePluginsPreferencesWS(String name) {
		super(name);
	}

    private static final String setPreferences = "set_preferences";

    @Override
	public void handleResponse(ObvaraResponse response) throws JSONException {
		// Non-200 replies are dropped without any log entry.
		if (response.getCode() == 200) {
            try {
                final JSONObject j = new JSONObject(response.getData());
                // A reply without the flag is treated as success, since no branch runs for it.
                if (j.has(setPreferences)) {
                    final boolean preferencesSetted = j.getBoolean(setPreferences);
                    if (!preferencesSetted) {
                        Log.e("OBVARA ANDROID ", "Preferences are not setted");
                    }
                }
            } catch (Exception e) {
                // Any parse failure, including malformed reply data, is sent to Crashlytics and
                // swallowed here, so the declared JSONException does not leave this block.
                Crashlytics.logException(e);
            }
		}
	}

    public static Bundle buildRequest(Context context, JSONObject preferences, String kind) {

        Locale locale = context.getResources().getConfiguration().locale;

        final AuthenticationManager authenticationManager = AuthenticationManagerFactory.getAuthenticationManager(context);
        String access = authenticationManager.getAccessToken();
        String uid = authenticationManager.getUserID();

        // create wrapper object
        JSONObject preferencesWithKind = new JSONObject();

        try {
            // The preferences are nested under the kind key: kind "twitter" with preferences
            // {"a":1} gives {"twitter":{"a":1}}. JSONObject.put throws on a null key.
            preferencesWithKind.put(kind, preferences);
        } catch (JSONException e) {
            Log.e("OBVARA ANDROID ","Bad kind or preferences json object",e);
            Crashlytics.logException(e);
            // Callers must check for null before starting the request.
            return null; // don't do the WS request
        }
        return WSHelper.getSetPluginPreferencesRequest(access, uid, preferencesWithKind, locale.toString());
    }


}
