/*
 * Moves one group's preferences between the server's JSON form and the Group object given at
 * construction. saveGroupPreferences reads an array of name/value objects and copies the known
 * entries into the Group's setters. pushUserPreferences reads the same six settings back from the
 * Group, encodes each as a type key followed by the value's text, and sends them with
 * PushGroupPreferencesWS. The default constants are public for callers and are not read in this
 * class.
 */
package com.obvara.android.obvara.helpers;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.obvara.android.obvara.api.services.PushGroupPreferencesWS;
import com.obvara.android.obvara.model.Group;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that handler the group preferences.
 */
public class GroupPreferencesManager {

    public final static boolean GP_INTEGRATE_DEFAULT = false;
    public final static boolean PI_INTEGRATE_DEFAULT = false;
    public final static boolean USE_LONG_TWEETS_DEFAULT = true;
    public final static boolean USE_SHORT_URL_DEFAULT = false;
    public final static boolean KEEP_ME_UPDATED_DEFAULT = true;
    public final static float DEFAULT_PHOTO_QUALITY = 1.0f;
    public final static String POST_BUTTON_DEFAULT_ACTION = "ask";

    private final Context mContext;
    private final Group mGroup;

    /**
     * GroupPreferences constructor.
     * @param context the Application context to work with.
     */
    public GroupPreferencesManager(Context context, Group group) {
        mContext = context;
        mGroup = group;
    }

    /**
     * This save user preferences in the {@see Group} object of once session.
     *
     * @param preferences the JSONArray with the saved values.
     */
    public void saveGroupPreferences(JSONArray preferences) {
        // Collecting the entries first means that when a name appears twice, the later entry wins.
        Map<String, Object> keyValues = new HashMap<String,Object>();
        JSONObject preferenceObject;
        String key;
        Object value;
        for(int i=0; i < preferences.length(); i ++) {
            preferenceObject = preferences.optJSONObject(i);
            if(preferenceObject != null){
                // optString returns an empty string rather than null when "name" is missing, so
                // such entries are stored under the empty key and simply never match.
                key = preferenceObject.optString(PreferenceKeys.NAME);
                // opt returns null for a missing "value", which skips the entry. A JSON null is
                // not Java null, so it is kept, and the casts below then throw.
                value = preferenceObject.opt(PreferenceKeys.VALUE);
                if (key != null && value != null) {
                    keyValues.put(key, value);
                }
            }
        }

        if(keyValues.containsKey(GroupPreferencesI.GP_INTEGRATE)){
            // The value must be a JSON boolean. Any other type makes the cast throw
            // ClassCastException, which this method does not catch, and the settings after it are
            // then not applied.
            mGroup.setUseGooglePlus((Boolean) keyValues.get(GroupPreferencesI.GP_INTEGRATE));
        }

        if(keyValues.containsKey(GroupPreferencesI.PI_INTEGRATE)){
            mGroup.setUsePinterest((Boolean) keyValues.get(GroupPreferencesI.PI_INTEGRATE));
        }

        if(keyValues.containsKey(GroupPreferencesI.USE_LONG_TWEETS)){
            mGroup.setLongTweets((Boolean) keyValues.get(GroupPreferencesI.USE_LONG_TWEETS));
        }

        if(keyValues.containsKey(GroupPreferencesI.USE_SHORT_URLS)){
            mGroup.setUseShortURL((Boolean) keyValues.get(GroupPreferencesI.USE_SHORT_URLS));
        }

        if(keyValues.containsKey(GroupPreferencesI.CAM_QUALITY)){
            // The value must parse as an Integer. A number written with a fraction, such as 1.5,
            // is read as a Double, and the cast throws.
            mGroup.setPhotoQualityKey(((Integer) keyValues.get(GroupPreferencesI.CAM_QUALITY)));
        }

        if(keyValues.containsKey(GroupPreferencesI.POST_BUTTON_ACTION)){
            mGroup.setPostButtonDefaultAction((String) keyValues.get(GroupPreferencesI.POST_BUTTON_ACTION));
        }
    }

    /**
     * Push the current preferences of the {@see Group} object to the API.
     */
    public void pushUserPreferences() {
        JSONObject preferences;
        try {
            preferences = new JSONObject();
            // Each value is sent as a string: the type key joined directly to the value's text,
            // for example the boolean key followed by "true".
            preferences.put(GroupPreferencesI.GP_INTEGRATE, PreferencesTypes.getKey(PreferencesTypes.BOOLEAN_TYPE) + mGroup.isUsingGooglePlus());
            preferences.put(GroupPreferencesI.PI_INTEGRATE, PreferencesTypes.getKey(PreferencesTypes.BOOLEAN_TYPE) + mGroup.isUsingPinterest());
            preferences.put(GroupPreferencesI.USE_LONG_TWEETS, PreferencesTypes.getKey(PreferencesTypes.BOOLEAN_TYPE) + mGroup.isLongTweetsEnabled());
            preferences.put(GroupPreferencesI.USE_SHORT_URLS, PreferencesTypes.getKey(PreferencesTypes.BOOLEAN_TYPE) + mGroup.isUseShortURLEnabled());
            // The (int) cast drops any fractional part, so only a whole number follows the integer
            // type key.
            preferences.put(GroupPreferencesI.CAM_QUALITY, PreferencesTypes.getKey(PreferencesTypes.INT_TYPE) + ((int) mGroup.getPhotoQualityKey()));
            preferences.put(GroupPreferencesI.POST_BUTTON_ACTION, PreferencesTypes.getKey(PreferencesTypes.STRING_TYPE) + mGroup.getPostButtonDefaultAction());
            String groupId = mGroup.getGroupID();
            String organizationId = mGroup.getOrganizationID();
            // Reached only after all six puts succeed. On a JSONException nothing is sent; the
            // error is only reported.
            PushGroupPreferencesWS.doRequest(mContext, organizationId, groupId, preferences);

        } catch (JSONException e) {
            Crashlytics.getInstance().core.logException(e);
            Crashlytics.getInstance().core.log(Log.ERROR, "OBVARA ANDROID ", "Error al crear las preferencias de grupo.");

        }
    }

    /**
     * These names are used both as the "name" field read in saveGroupPreferences and as the keys
     * of the object that pushUserPreferences sends.
     */
    public interface GroupPreferencesI {
        String GP_INTEGRATE = "gp_integrate";
        String PI_INTEGRATE = "pi_integrate";
        String USE_LONG_TWEETS = "use_long_tweets";
        String USE_SHORT_URLS = "use_short_urls";
        String CAM_QUALITY = "cam_quality";
        String POST_BUTTON_ACTION = "post_button_action";
    }

    /**
     * Field names inside each element of the array passed to saveGroupPreferences.
     */
    public interface PreferenceKeys {
        String NAME = "name";
        String VALUE = "value";
    }

}
