/*
 * Fetches the friend list for one provider, named by the intent's "provider" extra. On a 200
 * response it replaces that provider's stored mentions with the entries of the "friends" array.
 * Listeners get an update-friends broadcast when the array is processed or when the key is absent.
 * No broadcast is sent when the array fails to parse or the status is not 200.
 */
package com.obvara.android.mito.http.webservice;

import android.content.Intent;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.obvara.android.mito.database.MySqlDataSource;
import com.obvara.android.mito.helpers.MitoBroadcastSender;
import com.obvara.android.mito.http.ObvaraResponse;
import com.obvara.android.mito.http.HttpIntentService;
import com.obvara.android.mito.http.HttpLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkSearchFriendsWS extends HttpIntentService {
    private static final String NETWORK_SEARCH_FRIENDS = "NetworkSearchFriendsWS";

    /**
     * JSON keys read from each friend object; PARAM_ID is used only when the provider is
     * googleplus.
     */
    private static final String PARAM_FRIENDS = "friends";
    private static final String PARAM_ID = "id";
    private static final String PARAM_MENTION = "screen_name";
    private static final String PARAM_NAME = "name";
    private static final String PARAM_PROFILE = "profile_image_url";

    public static final String INTENT_PARAM_PROVIDER = "provider";

    /**
     * Set in processIntent before the request. The deletion, the insertions and the broadcast are
     * all keyed by this value.
     */
    private String mProvider;

    public NetworkSearchFriendsWS() {
        super(NETWORK_SEARCH_FRIENDS);
    }

    @Override
    public void handleResponse(ObvaraResponse response) throws JSONException {
        JSONObject jsonResults;

        if (response.getCode() == HttpLoader.RESULT_OK) {
            jsonResults = new JSONObject(response.getData());

            // When the key is missing, the broadcast is still sent, so listeners refresh from the
            // unchanged store.
            if (jsonResults.has(PARAM_FRIENDS)) {
                try {
                    JSONArray friendsArray = jsonResults.getJSONArray(PARAM_FRIENDS);
                    this.updateFriendsOnDataBase(friendsArray);

                    MitoBroadcastSender.sendUpdateFriends(getApplicationContext(), this.mProvider);
                } catch (JSONException e) {
                    Log.e("OBVARA ANDROID ", "Caught Exception", e);
                    Crashlytics.logException(e);
                }
            } else {
                Log.e("OBVARA ANDROID ", "no has friends json array");
                MitoBroadcastSender.sendUpdateFriends(getApplicationContext(), this.mProvider);
            }
        }
    }

    /**
     * An empty array changes nothing, not even the date. Otherwise every stored mention for the
     * provider is deleted before the entries are read.
     */
    private void updateFriendsOnDataBase(JSONArray friendsArray) {
        JSONObject itemObj;
        String friendMention = "", friendName = "", friendProfileImage = "";

        MySqlDataSource dataSource = MySqlDataSource.getInstance(this.getApplicationContext());

        if (friendsArray.length() > 0) {
            dataSource.deleteAllMention(this.mProvider);

            for (int i = 0; i < friendsArray.length(); i++) {
                try {
                    itemObj = friendsArray.getJSONObject(i);

                    // Google+ friends are mentioned by id, other networks by screen name
                    if (this.mProvider.equals("googleplus")) {
                        friendMention = itemObj.getString(PARAM_ID);
                    } else {
                        friendMention = itemObj.getString(PARAM_MENTION);
                    }

                    // All three keys must be present. If any getString throws, that friend is
                    // skipped and the loop continues with the next one.
                    friendName = itemObj.getString(PARAM_NAME);
                    friendProfileImage = itemObj.getString(PARAM_PROFILE);
                    dataSource.createMention(friendMention, friendName, friendProfileImage, this.mProvider, 0);
                } catch (JSONException e) {
                    Log.e("OBVARA ANDROID ", "Hashtag malformed: " + e.toString());
                    Crashlytics.logException(e);
                }
            }

            // Recorded even when some or all of the entries were skipped.
            dataSource.updateFriendsDate(System.currentTimeMillis());
        }
    }

    @Override
    protected void processIntent(Intent intent) {
        super.processIntent(intent);
        // Runs before the request is sent, so mProvider is set by the time handleResponse and
        // updateFriendsOnDataBase read it.
        this.mProvider = intent.getStringExtra(INTENT_PARAM_PROVIDER);
    }
}
