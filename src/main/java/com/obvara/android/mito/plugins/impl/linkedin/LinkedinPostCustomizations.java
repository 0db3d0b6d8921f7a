/*
 * Keeps the privacy choice for a post's "linkedin" customization and adds it to that
 * customization's JSON under "visibility". If nothing was chosen, preprocess fills it from the
 * plugin's stored "privacy" preference, falling back to DEFAULT_PRIVACY_PREF, and converts that
 * name to a key through the plugin. clear empties it, so the next preprocess loads the default
 * again.
 */
package com.obvara.android.mito.plugins.impl.linkedin;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.obvara.android.mito.MitoEngine;
import com.obvara.android.mito.post.MitoNetworkPostCustomizations;

import org.json.JSONException;
import org.json.JSONObject;

public class LinkedinPostCustomizations extends MitoNetworkPostCustomizations {
    private final String VISIBILITY = "visibility";

    /**
     * Holds a privacy key, not a name: preprocess stores getPrivacyKey's result, and the post
     * fragment maps it back with getNameForKey.
     */
    private String privacy;

    public LinkedinPostCustomizations(Context c) {
        super(c, "linkedin");
    }

    public String getPrivacy() {
        return privacy;
    }

    public void setPrivacy(String _privacy) {
        privacy = _privacy;
    }

    @Override
    public void clear() {
        super.clear();
        privacy = null;
    }

    @Override
    public JSONObject toJSON() {
        JSONObject json = super.toJSON();
        try {
            // putOpt adds nothing when the value is null, so a post with no privacy sends no
            // "visibility" field.
            json.putOpt(this.VISIBILITY, this.privacy);
        } catch (JSONException e) {
            Log.e("OBVARA ANDROID ", "Caught Exception", e);
            Crashlytics.logException(e);
        }
        return json;
    }

    @Override
    public void preprocess() {
        super.preprocess();
        // Only an unset value is filled, so a key set earlier through setPrivacy survives
        // preprocessing.
        if (this.privacy == null) {
            LinkedInPlugin plugin = (LinkedInPlugin) MitoEngine.getInstance(getContext()).getPluginByKind("linkedin");
            String privacyName = plugin.valueForKey("privacy", LinkedInPlugin.DEFAULT_PRIVACY_PREF.name());
            this.privacy = plugin.getPrivacyKey(privacyName);
        }
    }
}
