/*
 * Background HTTP worker that replaces the stored trending hashtags with the server's list.
 * processIntent creates HashtagsDAO before handleResponse uses it. A 200 response with a non-empty
 * "trends" array clears the table and inserts each entry, and any non-zero status records the last
 * update date. The hashtag update broadcast goes out at the end of every call.
 */
package com.obvara.android.obvara.api.services;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.obvara.android.obvara.dao.HashtagsDAO;
import com.obvara.android.obvara.helpers.BroadcastSender;
import com.obvara.android.obvara.http.HttpIntentService;
import com.obvara.android.obvara.http.HttpResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetTrendsWS extends HttpIntentService {

    public static final String NETWORK_GET_TRENDS = "NetworkGetTrendsWS";
    public static final String TRENDS = "trends";

    private HashtagsDAO hashtagsDAO;

    public GetTrendsWS() {
        super(NETWORK_GET_TRENDS);
    }

    @Override
    public void handleResponse(HttpResponse response) {

        if(response.getCode() == 200){
            try{
                JSONObject json = new JSONObject(response.getData());
                if(json.has(TRENDS)){
                    // optJSONArray returns null when "trends" holds something other than an array,
                    // so such a response, like an empty array, leaves the stored hashtags as they
                    // were.
                    JSONArray trends = json.optJSONArray(TRENDS);
                    if(trends!=null && trends.length()>0 ) {
                        updateHashTagsOnDataBase(trends);
                    }
                }else{
                    Toast.makeText(getApplicationContext(), "No has trends json object", Toast.LENGTH_LONG).show();
                }
            }catch(JSONException ex){
                Log.e("OBVARA ANDROID ", "Caught Exception", ex);
                Crashlytics.getInstance().core.logException(ex);
            }
        }

        if(response.getCode()!=0) {
            hashtagsDAO.updateLastDate();
        }

        BroadcastSender.sendUpdateHashTags(getApplicationContext());
    }

    private void updateHashTagsOnDataBase(JSONArray trends) {
        if(trends.length()>0) {
            hashtagsDAO.deleteHashtags();
            for (int x = 0; x < trends.length(); x++) {
                String hashtag = null;
                try {
                    // A failed read leaves hashtag null, so only that entry is skipped and the
                    // remaining ones are still inserted.
                    hashtag = trends.getString(x);
                } catch (JSONException e) {
                    Log.e("OBVARA ANDROID ", "Hashtag malformed:"+e.toString());
                    Crashlytics.getInstance().core.logException(e);
                }
                if (hashtag != null) {
                    // Adds "#" only when the text contains none anywhere: "android" becomes
                    // "#android", while "#android" and "a#b" are stored unchanged.
                    if (!hashtag.contains("#")) {
                        hashtag = "#" + hashtag;
                    }
                    hashtagsDAO.createHashtag(hashtag, "twitter", 0);
                }
            }
        }
    }


    @Override
    protected void processIntent(Intent intent) {
        super.processIntent(intent);

        hashtagsDAO = new HashtagsDAO(getApplicationContext());
    }
}
