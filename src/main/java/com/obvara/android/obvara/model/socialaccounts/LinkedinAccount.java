/*
 * Models a personal LinkedIn account with one setting, the post privacy, kept in stored values
 * under the literal key "privacy". Privacy is held and stored as a name, defaulting to the name of
 * the plugin's default constant. Values that come in through overridePreferences and go out
 * through getAccountPreferences are converted between key and name by LinkedInPlugin.
 * canHandlePostObject also rejects posts whose text is longer than the plugin's maximum post size.
 */
package com.obvara.android.obvara.model.socialaccounts;

import android.content.Context;

import com.obvara.android.obvara.helpers.PreferencesTypes;
import com.obvara.android.obvara.plugins.impl.linkedin.LinkedInPlugin;
import com.obvara.android.obvara.plugins.impl.linkedin.LinkedinPostCustomizations;
import com.obvara.android.obvara.plugins.impl.linkedin.ui.LinkedInPostFragment;
import com.obvara.android.obvara.plugins.ui.custompost.CustomPostFragment;
import com.obvara.android.obvara.post.MitoNetworkPostCustomizations;
import com.obvara.android.obvara.post.PostObject;
import com.obvara.android.obvara.settings.ChangePageActivity;
import com.obvara.android.obvara.settings.linkedin.LinkedInChangePageActivity;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LinkedinAccount extends PagesAccount {

    private String mPrivacy;

    public LinkedinAccount(Context context, String api_token) {
        super(context, api_token);
    }

    @Override
    public void init() {
        super.init();
        mPrivacy = getValueForKey("privacy", LinkedInPlugin.DEFAULT_PRIVACY_PREF.name());
    }

    /**
     * Pushes the value into the post customizations, which are created on demand, before
     * persisting it.
     */
    public void setPrivacy(String mPrivacy) {
        this.mPrivacy = mPrivacy;
        getCustomPostCustomization().updatePrivacy(this.mPrivacy);
        setValueForKey("privacy", this.mPrivacy);
    }

    public String getPrivacy() {
        return mPrivacy;
    }

    /**
     * A custom text is checked only when one is set. A length exactly equal to MAX_POST_SIZE
     * passes, as only greater lengths are rejected.
     */
    @Override
    public boolean canHandlePostObject(PostObject postObject) {
        if (!super.canHandlePostObject(postObject)) {
            return false;
        }

        // both the custom text and the default text are limited to 700 characters
        MitoNetworkPostCustomizations customizations = getCustomPostCustomization();
        if (customizations != null && customizations.getCustomPostText() != null) {
            if (customizations.getCustomPostText().length() > LinkedInPlugin.MAX_POST_SIZE) {
                return false;
            }
        }

        if (postObject.getDefaultText().length() > LinkedInPlugin.MAX_POST_SIZE) {
            return false;
        }

        return true;
    }

    @Override
    public LinkedinPostCustomizations getCustomPostCustomization() {
        if (mitoNetworkPostCustomizations == null) {
            mitoNetworkPostCustomizations = new LinkedinPostCustomizations(mContext, this);
        }
        return (LinkedinPostCustomizations) mitoNetworkPostCustomizations;
    }

    @Override
    public Class<? extends CustomPostFragment> getCustomPostClass() {
        return LinkedInPostFragment.class;
    }

    /**
     * The incoming value is a privacy key and is turned into a name before it is stored, the
     * reverse of the conversion in getAccountPreferences.
     */
    @Override
    public void overridePreferences(Map<String, Object> attributes) {
        if (attributes.containsKey("privacy")) {
            setPrivacy(LinkedInPlugin.getNameForKey((String) attributes.get("privacy")));
        }
    }

    @Override
    public Class<? extends ChangePageActivity> getChangePageActivityClass() {
        return LinkedInChangePageActivity.class;
    }

    /**
     * Reported as the string type key followed by the key form of the stored privacy name.
     */
    @Override
    protected JSONObject getAccountPreferences() throws JSONException {
        JSONObject payload = new JSONObject();

        String privacy = getValueForKey("privacy", LinkedInPlugin.DEFAULT_PRIVACY_PREF.name());
        payload.put("privacy", PreferencesTypes.getKey(PreferencesTypes.STRING_TYPE) + LinkedInPlugin.getPrivacyKey(privacy));

        return payload;
    }

    @Override
    public String getKind() {
        return "linkedin";
    }
}
