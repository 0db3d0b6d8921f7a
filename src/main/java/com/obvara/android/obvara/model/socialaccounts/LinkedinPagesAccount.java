/*
 * Models a LinkedIn page account: it reports itself as a page, has no settings of its own, and
 * applies the same text-length limit as the personal LinkedIn account.
 */
package com.obvara.android.obvara.model.socialaccounts;

import android.content.Context;

import com.obvara.android.obvara.plugins.impl.linkedin.LinkedInPlugin;
import com.obvara.android.obvara.plugins.impl.linkedinpages.LinkedinPagesPostCustomizations;
import com.obvara.android.obvara.plugins.impl.linkedinpages.ui.LinkedinPagesPostFragment;
import com.obvara.android.obvara.plugins.ui.custompost.CustomPostFragment;
import com.obvara.android.obvara.post.MitoNetworkPostCustomizations;
import com.obvara.android.obvara.post.PostObject;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LinkedinPagesAccount extends SocialAccount {

    public LinkedinPagesAccount(Context context, String apiToken) {
        super(context, apiToken);
    }

    /**
     * Rejects a post when a custom text that has been set, or the default text, is longer than
     * MAX_POST_SIZE; a length exactly at the limit passes. getCustomPostCustomization here never
     * returns null, because it creates the object when it is missing.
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

    /**
     * No overridable settings exist, so incoming attributes are ignored.
     */
    @Override
    public void overridePreferences(Map<String, Object> attributes) {

    }

    /**
     * Created on the first call and kept in the inherited field for reuse.
     */
    @Override
    public LinkedinPagesPostCustomizations getCustomPostCustomization() {
        if (mitoNetworkPostCustomizations == null) {
            mitoNetworkPostCustomizations = new LinkedinPagesPostCustomizations(mContext, this);
        }
        return (LinkedinPagesPostCustomizations) mitoNetworkPostCustomizations;
    }

    @Override
    public Class<? extends CustomPostFragment> getCustomPostClass() {
        return LinkedinPagesPostFragment.class;
    }

    /**
     * Returns null, not an empty object, as there is nothing to report.
     */
    @Override
    protected JSONObject getAccountPreferences() throws JSONException {
        return null;
    }

    @Override
    public String getKind() {
        return "linkedinpages";
    }


    @Override
    public boolean isAPage() {
        return true;
    }

}
