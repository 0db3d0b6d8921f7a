/*
 * Supplies GooglePlusPagesAccount objects for a given key under the "googlepluspages" kind. Its
 * JSON building and database creation both return null, so only getSocialAccountObject yields an
 * instance.
 */
package com.obvara.android.obvara.creation.socialaccounts;

import android.content.Context;

import com.obvara.android.obvara.model.Group;
import com.obvara.android.obvara.model.socialaccounts.GooglePlusPagesAccount;
import com.obvara.android.obvara.model.socialaccounts.SocialAccount;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlusPagesAccountFactory extends SocialAccountFactory {

    public GooglePlusPagesAccountFactory(Context context) {
        super(context, "googlepluspages");
    }

    @Override
    public GooglePlusPagesAccount getSocialAccountObject(Context context, String key) {
        // Returns a fresh object on each call; no DAO call is made here.
        return new GooglePlusPagesAccount(context, key);
    }

    @Override
    public GooglePlusPagesAccount buildAccountFromJson(JSONObject accountRaw, String groupId) throws JSONException {
        return null;
    }

    @Override
    protected List<SocialAccount> createAccountsInDB(JSONObject groupRaw, Group group) throws JSONException {
        return null;
    }
}
