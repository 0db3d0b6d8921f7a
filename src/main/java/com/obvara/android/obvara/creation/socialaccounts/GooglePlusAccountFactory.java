/*
 * Turns a Google+ entry of a group's raw JSON into a GooglePlusAccount with its pages and circles,
 * and stores the account and its selected pages through accountsDAO. buildAccountFromJson reads
 * the profile fields leniently, builds the circle list and attaches the pages array.
 * createAccountsInDB then persists the selected pages first and the profile when it qualifies.
 */
package com.obvara.android.obvara.creation.socialaccounts;

import android.content.Context;

import com.obvara.android.obvara.R;
import com.obvara.android.obvara.model.Circle;
import com.obvara.android.obvara.model.Group;
import com.obvara.android.obvara.model.socialaccounts.GooglePlusAccount;
import com.obvara.android.obvara.model.socialaccounts.SocialAccount;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlusAccountFactory extends SocialAccountFactory {

    public static final String CIRCLES = "circles";
    /**
     * Circle ids 0 and 1 belong to the two built-in entries that buildAccountFromJson places ahead
     * of server circles.
     */
    public static final String ALL_MY_CIRCLES_ID = "1";
    public static final String PUBLIC_CIRCLE_ID = "0";

    public GooglePlusAccountFactory(Context context){
        super(context, "googleplus");
    }


    @Override
    public List<SocialAccount> createAccountsInDB(JSONObject groupRaw, Group group) throws JSONException {
        boolean isSelected = groupRaw.optBoolean("selected");
        boolean isGroup = groupRaw.optBoolean("isGroupAccount", true);

        List<SocialAccount> toReturnAccounts = null;

        if(groupRaw.has("id") || isSelected){
            if(group.isADefaultGroup()){
                isGroup = true;
            }

            toReturnAccounts = new ArrayList<>();
            GooglePlusAccount account = buildAccountFromJson(groupRaw, group.getGroupID());
            // The account's selected flag here comes from isGroup, which a default group forces to
            // true.
            account.setSelected(isGroup);
            List<SocialAccount> pages = account.getSelectedPages();

            for(SocialAccount page : pages){
                toReturnAccounts.add(page);
                accountsDAO.createOrUpdateAccount(page);
            }

            // Kept if selected for the group or if any page is selected; the result lists pages
            // first, then the profile.
            if((isSelected && isGroup) || pages.size() > 0){
                toReturnAccounts.add(account);
                accountsDAO.createOrUpdateAccount(account);
            }



        }
        return toReturnAccounts;
    }

    @Override
    public GooglePlusAccount buildAccountFromJson(JSONObject accountRaw, String groupId) throws JSONException {
        // Every field uses optString, so missing keys give "" instead of throwing; an entry
        // reached only through the selected flag still builds, with an empty id in its key.
        String id = accountRaw.optString("id");
        String email = accountRaw.optString("email");

        String userName;
        // Falls back to name only when the user_name key is absent entirely.
        if(accountRaw.has("user_name")){
            userName = accountRaw.optString("user_name");
        }else{
            userName = accountRaw.optString("name");
        }

        String displayName;
        // Likewise display_name falls back to screen_name.
        if(accountRaw.has("display_name")){
            displayName = accountRaw.optString("display_name");
        }else{
            displayName = accountRaw.optString("screen_name");
        }

        String profileImageUrl = accountRaw.optString("profile_image_url");
        int order = accountRaw.optInt("order");
        String pageId = id;

        String key = SocialAccount.generateKey(groupId, id, pageId, mKind);
        GooglePlusAccount account = getSocialAccountObject(mAppContext, key);
        account.setGroupID(groupId);
        account.setId(id);
        account.setPageID(pageId);
        account.setDisplay_name(displayName);
        // The settings label is the email, which is "" when that key is missing.
        account.setSettings_display_name(email);
        account.setUser_name(userName);
        account.setEmail(email);
        account.setFirst_name(null);
        account.setLastName(null);
        account.setProfileImageURL(profileImageUrl);
        account.setOrderInSettings(order);


        JSONArray pages = accountRaw.optJSONArray("pages");

        JSONArray gPlusCircles = accountRaw.optJSONArray("circles");

        JSONArray toSaveCircles = new JSONArray();

        // The two built-in circles carry localized names and sit at positions 0 and 1; e.g. three
        // server circles give a saved array of five.
        Circle circle0 = new Circle(PUBLIC_CIRCLE_ID, mAppContext.getString(R.string.googleplus_public_privacy));
        Circle circle1 = new Circle(ALL_MY_CIRCLES_ID, mAppContext.getString(R.string.googleplus_all_my_circles));

        toSaveCircles.put(circle0.toJSON());
        toSaveCircles.put(circle1.toJSON());

        // The null check lets an entry without a circles array keep just the two built-ins.
        for (int i = 0; gPlusCircles != null && i < gPlusCircles.length(); i++) {
            JSONObject circle = gPlusCircles.optJSONObject(i);
            toSaveCircles.put(circle);
        }

        account.setCircles(toSaveCircles);
        account.setPages(pages);

        return account;
    }

    @Override
    public GooglePlusAccount getSocialAccountObject(Context context, String key) {
        return new GooglePlusAccount(context, key);
    }
}
