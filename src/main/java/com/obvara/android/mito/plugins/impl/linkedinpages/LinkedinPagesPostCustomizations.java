/*
 * Customizes a post for the "linkedinpages" network and carries the target company page id in the
 * JSON as "company". preprocess fills that id from the plugin's selected page when it is unset,
 * and clear resets it together with the pageHasChanged flag. The flag is only stored and exposed
 * through its accessors here.
 */
package com.obvara.android.mito.plugins.impl.linkedinpages;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.obvara.android.mito.MitoEngine;
import com.obvara.android.mito.plugins.MitoPlugin;
import com.obvara.android.mito.post.MitoNetworkPostCustomizations;

import org.json.JSONException;
import org.json.JSONObject;

public class LinkedinPagesPostCustomizations extends MitoNetworkPostCustomizations {

    private String pageID = null;
    private boolean pageHasChanged = false;

    public LinkedinPagesPostCustomizations(Context c) {
        super(c, LinkedInPagesPlugin.KIND);
    }

    public void clear() {
        super.clear();
        pageHasChanged = false;
        pageID = null;
    }


    public boolean isPageHasChanged() {
        return pageHasChanged;
    }

    public void setPageHasChanged(boolean pageHasChanged) {
        this.pageHasChanged = pageHasChanged;
    }


    public JSONObject toJSON() {
        JSONObject json = super.toJSON();
        try {
            // putOpt skips a null id, so no "company" field is sent when no page was resolved.
            json.putOpt("company", this.pageID);
        } catch (JSONException e) {
            Log.e("OBVARA ANDROID ", "Caught Exception", e);
            Crashlytics.logException(e);
        }
        return json;
    }

    public void preprocess() {
        super.preprocess();
        // The id is filled only once. A page selected later is not picked up until clear resets
        // it. If the plugin is missing or has no selection, the id stays null.
        if (this.pageID == null) {
            MitoPlugin plugin = MitoEngine.getInstance(getContext()).getPluginByKind(LinkedInPagesPlugin.KIND);

            if (plugin != null) {
                if (plugin.getSelectedPage() != null) {
                    this.pageID = plugin.getSelectedPage().getPageId();
                }
            }
        }
    }
}
