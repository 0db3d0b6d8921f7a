/*
 * Models a Facebook page account: it reports itself as a page, supplies the Facebook pages post
 * customizations and fragment, and has no settings of its own.
 */
package com.obvara.android.obvara.model.socialaccounts;

import android.content.Context;

import com.obvara.android.obvara.plugins.impl.facebookpages.FacebookPagesPostCustomizations;
import com.obvara.android.obvara.plugins.impl.facebookpages.ui.FacebookPagesPostFragment;
import com.obvara.android.obvara.plugins.ui.custompost.CustomPostFragment;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookPagesAccount extends SocialAccount {

    public FacebookPagesAccount(Context context, String id) {
        super(context, id);
    }

    /**
     * Page accounts have no overridable settings, so incoming attributes are ignored.
     */
    @Override
    public void overridePreferences(Map<String, Object> attributes) {

    }

    /**
     * Created on the first call and reused afterwards through the inherited field.
     */
    @Override
    public FacebookPagesPostCustomizations getCustomPostCustomization() {
        if (mitoNetworkPostCustomizations == null) {
            mitoNetworkPostCustomizations = new FacebookPagesPostCustomizations(mContext, this);
        }
        return (FacebookPagesPostCustomizations) mitoNetworkPostCustomizations;
    }

    @Override
    public Class<? extends CustomPostFragment> getCustomPostClass() {
        return FacebookPagesPostFragment.class;
    }

    /**
     * Returns null, not an empty object, as there are no settings to report.
     */
    @Override
    protected JSONObject getAccountPreferences() throws JSONException {
        return null;
    }

    @Override
    public String getKind() {
        return "facebookpages";
    }

    @Override
    public boolean isAPage() {
        return true;
    }

}
