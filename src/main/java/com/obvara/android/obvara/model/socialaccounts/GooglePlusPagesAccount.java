/*
 * Models a Google+ page account: it reports itself as a page, supplies the Google+ pages post
 * customizations and fragment, and has no settings of its own.
 */
package com.obvara.android.obvara.model.socialaccounts;

import android.content.Context;

import com.obvara.android.obvara.plugins.impl.googlepluspages.GooglePlusPagesPostCustomizations;
import com.obvara.android.obvara.plugins.impl.googlepluspages.ui.GooglePlusPagesPostFragment;
import com.obvara.android.obvara.plugins.ui.custompost.CustomPostFragment;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlusPagesAccount extends SocialAccount {

    public GooglePlusPagesAccount(Context context, String id) {
        super(context, id);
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
    public GooglePlusPagesPostCustomizations getCustomPostCustomization() {
        if (mitoNetworkPostCustomizations == null) {
            mitoNetworkPostCustomizations = new GooglePlusPagesPostCustomizations(mContext, this);
        }
        return (GooglePlusPagesPostCustomizations) mitoNetworkPostCustomizations;
    }

    @Override
    public Class<? extends CustomPostFragment> getCustomPostClass() {
        return GooglePlusPagesPostFragment.class;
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
        return "googlepluspages";
    }

    @Override
    public boolean isAPage() {
        return true;
    }

}
