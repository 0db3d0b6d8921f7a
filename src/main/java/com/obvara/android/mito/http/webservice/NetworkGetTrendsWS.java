/*
 * On a 200 response whose JSON holds a non-empty "trends" array, replaces the stored twitter
 * hashtags with the array's entries and broadcasts that hashtags changed. Parse errors are caught
 * and logged here rather than passed back to the base class. A missing or empty array leaves the
 * stored hashtags untouched.
 */
package com.obvara.android.mito.http.webservice;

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

public class NetworkGetTrendsWS extends HttpIntentService {
    public static final String NETWORK_GET_TRENDS = "NetworkGetTrendsWS";

    public NetworkGetTrendsWS() {
        super(NETWORK_GET_TRENDS);
    }

    @Override
    public void handleResponse(ObvaraResponse response) throws JSONException {
        JSONObject jsonData;
        if (response.getCode() == HttpLoader.RESULT_OK && response != null && response.getData() != null) {
            try {
                jsonData = new JSONObject(response.getData());
                // If "trends" exists but is not an array, optJSONArray returns null, and the next
                // check turns that into a no-op.
                if (jsonData != null && jsonData.has("trends")) {
                    JSONArray trendsArray = jsonData.optJSONArray("trends");

                    if (trendsArray != null && trendsArray.length() > 0) {
                        this.updateHashTagsOnDataBase(trendsArray);
                        MitoBroadcastSender.sendUpdateHashTags(this.getApplicationContext());
                    }
                } else {
                    Log.e("OBVARA ANDROID ", "no has trends json object");
                }
            } catch (JSONException e) {
                Log.e("OBVARA ANDROID ", "Caught Exception", e);
                Crashlytics.logException(e);
            }
        }
    }

    /**
     * Existing twitter hashtags are deleted before any entry is read, so entries that fail to
     * parse are simply absent afterwards.
     */
    private void updateHashTagsOnDataBase(JSONArray hashTagArray) {
        MySqlDataSource dataSource = MySqlDataSource.getInstance(getApplicationContext());
        dataSource.open();

        if (hashTagArray.length() > 0) {
            dataSource.deleteHashtags("twitter");
            for (int i = 0; i < hashTagArray.length(); i++) {
                String hashTagString = null;
                try {
                    hashTagString = hashTagArray.getString(i);
                } catch (JSONException e) {
                    Log.e("OBVARA ANDROID ", "HASHTAG MALFORMED:" + e.toString());
                    Crashlytics.logException(e);
                }

                // Skips entries whose getString threw.
                if (hashTagString == null) {
                    continue;
                }

                // A "#" anywhere in the text counts. For example, "android" becomes "#android",
                // while "a#b" is stored unchanged.
                if (!hashTagString.contains("#")) {
                    hashTagString = "#" + hashTagString;
                }

                dataSource.createHashtag(hashTagString, "twitter", 0);
            }
            // Written once after the loop, and only when the array was non-empty.
            dataSource.updateHashTagsDate(System.currentTimeMillis());
        }
    }
}
