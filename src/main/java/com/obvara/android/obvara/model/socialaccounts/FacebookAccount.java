/*
 * Models a personal Facebook account that inherits page support from PagesAccount and adds one
 * setting of its own, the post privacy. init loads the privacy from stored values, defaulting to
 * the name of the plugin's default privacy constant. setPrivacy keeps the field, the post
 * customizations and the stored value in step, and getAccountPreferences reports the stored value
 * as a typed string.
 */
package com.obvara.android.obvara.model.socialaccounts;

import android.content.Context;

import com.obvara.android.obvara.helpers.PreferencesTypes;
import com.obvara.android.obvara.plugins.impl.facebook.FacebookPlugin;
import com.obvara.android.obvara.plugins.impl.facebook.FacebookPostCustomizations;
import com.obvara.android.obvara.plugins.impl.facebook.ui.FacebookPostFragment;
import com.obvara.android.obvara.plugins.ui.custompost.CustomPostFragment;
import com.obvara.android.obvara.settings.ChangePageActivity;
import com.obvara.android.obvara.settings.facebook.FacebookChangePageActivity;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookAccount extends PagesAccount {

    protected String mPrivacy;

    public FacebookAccount(Context context, String accessToken) {
        super(context, accessToken);
    }

    @Override
    public void init() {
        super.init();
        mPrivacy = getValueForKey(AccountPreferences.PRIVACY_PREF, FacebookPlugin.DEFAULT_PRIVACY_PREF.name());
    }

    /**
     * Pushes the value into the post customizations before persisting it;
     * getCustomPostCustomization creates that object when it is missing, so the call never finds
     * it absent.
     */
    public void setPrivacy(String privacy) {
        mPrivacy = privacy;
        getCustomPostCustomization().updatePrivacy(mPrivacy);
        setValueForKey(AccountPreferences.PRIVACY_PREF, mPrivacy);
    }

    public String getPrivacy() {
        return mPrivacy;
    }

    @Override
    public FacebookPostCustomizations getCustomPostCustomization() {
        if (mitoNetworkPostCustomizations == null) {
            mitoNetworkPostCustomizations = new FacebookPostCustomizations(mContext, this);
        }
        return (FacebookPostCustomizations) mitoNetworkPostCustomizations;
    }

    @Override
    public Class<? extends CustomPostFragment> getCustomPostClass() {
        return FacebookPostFragment.class;
    }

    /**
     * Only a present privacy key is applied, and its value must be a String or the cast throws
     * ClassCastException.
     */
    @Override
    public void overridePreferences(Map<String, Object> attributes) {
        if (attributes.containsKey(AccountPreferences.PRIVACY_PREF)) {
            setPrivacy((String) attributes.get(AccountPreferences.PRIVACY_PREF));
        }
    }

    @Override
    public Class<? extends ChangePageActivity> getChangePageActivityClass() {
        return FacebookChangePageActivity.class;
    }

    /**
     * The value is the string type key followed by the stored privacy name; unlike the Dropbox
     * version, a JSONException goes to the caller.
     */
    @Override
    protected JSONObject getAccountPreferences() throws JSONException {
        JSONObject payload = new JSONObject();

        String privacy = getValueForKey(AccountPreferences.PRIVACY_PREF, FacebookPlugin.DEFAULT_PRIVACY_PREF.name());
        payload.put(AccountPreferences.PRIVACY_PREF, PreferencesTypes.getKey(PreferencesTypes.STRING_TYPE) + privacy);

        return payload;
    }

    @Override
    public String getKind() {
        return "facebook";
    }

    public interface AccountPreferences {
        String PRIVACY_PREF = "privacy";
    }
}
