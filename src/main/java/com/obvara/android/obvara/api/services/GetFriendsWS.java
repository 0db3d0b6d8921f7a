/*
 * Background HTTP worker that replaces one social account's stored friends, kept as mentions, with
 * the server's list. processIntent resolves the "account_identifier" extra into mSocialAccount,
 * which handleResponse and saveFriends both read, so it must run first for each intent. A 200 body
 * with a "result" array is saved through MentionsDAO, and any non-zero status stamps the friends
 * update date. An update broadcast for the account's kind is sent whether or not parsing succeeds.
 */
package com.obvara.android.obvara.api.services;

import android.content.Intent;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.obvara.android.obvara.dao.MentionsDAO;
import com.obvara.android.obvara.helpers.BroadcastSender;
import com.obvara.android.obvara.http.HttpIntentService;
import com.obvara.android.obvara.http.HttpResponse;
import com.obvara.android.obvara.model.socialaccounts.SocialAccount;
import com.obvara.android.obvara.model.socialaccounts.SocialAccountIdentifier;
import com.obvara.android.obvara.widgets.ShowableItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetFriendsWS extends HttpIntentService {

    private static final String NETWORK_SEARCH_FRIENDS = "NetworkSearchFriendsWS";
    private static final String PARAM_FRIENDS = "result";

    /**
     * The account whose friends are being refreshed; it is replaced on every processed intent.
     */
    private SocialAccount mSocialAccount;

    public GetFriendsWS() {
        super(NETWORK_SEARCH_FRIENDS);
    }

    @Override
    public void handleResponse(HttpResponse response) {
        String socialAccountKind;

        socialAccountKind = mSocialAccount.getKind();

        try{
            if(response.getCode() == 200){
                JSONObject json = new JSONObject(response.getData());
                // A "result" value that is not an array throws inside the inner try; that failure
                // is logged with the body and the account key, and the date stamp and broadcast
                // still follow.
                if(json.has(PARAM_FRIENDS)){
                    try {
                        saveFriends(json.getJSONArray(PARAM_FRIENDS));
                    }catch(JSONException ex){
                        Log.e("OBVARA ANDROID ","Caught Exception",ex);
                        Crashlytics.getInstance().core.log(6, "OBVARA ANDROID ", "Json: " + json + " socialAccountKey: " + mSocialAccount.key());
                    }
                }
            }

            // Only status 0 skips the stamp, so a 404 still marks the list as refreshed. After a
            // 200 with friends the date is stamped twice, because saveFriends stamps it too.
            if(response.getCode()!=0) {
                mSocialAccount.setFriendsUpdateDate();
            }

            BroadcastSender.sendUpdateFriends(getApplicationContext(), socialAccountKind);
        }catch(JSONException ex){
            BroadcastSender.sendUpdateFriends(getApplicationContext(), socialAccountKind);
            Crashlytics.getInstance().core.logException(ex);
            Log.e("OBVARA ANDROID ", ex.toString());
        }
    }

    public List<? extends ShowableItem> saveFriends(JSONArray friendsJSONArray) {

        mSocialAccount.setFriendsUpdateDate();

        MentionsDAO mentionsDAO = new MentionsDAO(getApplicationContext());
        List<ShowableItem> mentions = new ArrayList<ShowableItem>();
        // An empty array returns an empty list and keeps the existing mentions; only a non-empty
        // array deletes them first.
        if(friendsJSONArray.length()>0) {
            String mentionName;
            String profileImageUrl;
            String mentionDisplayName;
            String mentionId;
            String socialAccountKey;
            String socialAccountKind;

            socialAccountKind = mSocialAccount.getKind();
            socialAccountKey = mSocialAccount.key();

            mentionsDAO.deleteMentionsForKey(socialAccountKey);
            JSONObject mentionJSONObject;
            try {
                // One bad entry ends the whole loop. With three friends where the second lacks
                // "profile_image_url", only the first is stored and returned, and the old mentions
                // deleted above are not restored.
                for (int x = 0; x < friendsJSONArray.length(); x++) {
                    mentionJSONObject = friendsJSONArray.getJSONObject(x);

                    mentionId = mentionJSONObject.getString("id");
                    profileImageUrl = mentionJSONObject.getString("profile_image_url");

                    // Google+ and Facebook entries are read from "name" and every other kind from
                    // "screen_name"; the same value fills both name fields.
                    if ("googleplus".equals(socialAccountKind) || "facebook".equals(socialAccountKind)) {
                        mentionDisplayName = mentionJSONObject.getString("name");
                        mentionName = mentionDisplayName;
                    } else {
                        mentionDisplayName = mentionJSONObject.getString("screen_name");
                        mentionName = mentionDisplayName;
                    }

                    ShowableItem mention = mentionsDAO.createMention(socialAccountKey, mentionId, socialAccountKind, mentionName, mentionDisplayName, profileImageUrl, 0);
                    mentions.add(mention);
                }
            } catch (JSONException ex) {
                Log.e("OBVARA ANDROID ", "Hashtag malformed: " + ex.toString());
                Crashlytics.getInstance().core.logException(ex);
            }
        }
        return mentions;
    }


    @Override
    protected void processIntent(Intent intent) {
        super.processIntent(intent);

        SocialAccountIdentifier accountIdentifier = intent.getParcelableExtra("account_identifier");
        mSocialAccount = SocialAccountIdentifier.getProfileSocialAccount(getApplicationContext(), accountIdentifier);
    }
}
