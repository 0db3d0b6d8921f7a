/*
 * Holds a LinkedIn post's privacy on top of the base post customizations and writes it into the
 * post JSON under "visibility". The privacy starts as the account's own privacy. A flag tells an
 * explicit user choice (setPrivacy) apart from a passive update (updatePrivacy), and a passive
 * update is ignored once the user has chosen. clear resets both.
 */
package com.obvara.android.obvara.plugins.impl.linkedin;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.obvara.android.obvara.model.socialaccounts.LinkedinAccount;
import com.obvara.android.obvara.model.socialaccounts.SocialAccount;
import com.obvara.android.obvara.post.MitoNetworkPostCustomizations;

import org.json.JSONException;
import org.json.JSONObject;

public class LinkedinPostCustomizations extends MitoNetworkPostCustomizations {

    private String privacy;
    /**
     * This is true only after setPrivacy, and clear sets it back to false.
     */
    private boolean privacyHasChanged = false;

    private final String VISIBILITY = "visibility"; // privacy
    public LinkedinPostCustomizations(Context context, SocialAccount socialAccount) {
        super(context, socialAccount);
        // Seeds privacy from the account. The account must be a LinkedinAccount, or
        // getSocialAccount throws ClassCastException.
        clear();
    }

    @Override
    public void clear() {
        super.clear();
        privacyHasChanged = false;
        privacy = getSocialAccount().getPrivacy();
    }

    public String getPrivacy() {
        return privacy;
    }

    public void setPrivacy(String privacy) {
        privacyHasChanged = true;
        this.privacy = privacy;
    }

    /**
     * Applies the value only while the user has made no explicit choice, so that choice is never
     * overwritten.
     */
    public void updatePrivacy(String privacy) {
        if (!privacyHasChanged){
            this.privacy = privacy;
        }
    }

    public boolean isPrivacyHasChanged() {
        return privacyHasChanged;
    }

    @Override
    public LinkedinAccount getSocialAccount() {
        return (LinkedinAccount)mSocialAccount;
    }

    @Override
    public JSONObject getPostJson() {
        JSONObject postJson = super.getPostJson();
        try {
            //NOW WE ADD the settings the user want

            postJson.putOpt(VISIBILITY, privacy);
        } catch (JSONException e) {
            // On failure the exception is logged and reported, and the JSON is returned without
            // visibility.
            Log.e("OBVARA ANDROID ", "Caught Exception", e);
            Crashlytics.getInstance().core.logException(e);
        }
        return postJson;
    }
}
