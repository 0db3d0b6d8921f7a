/*
 * Builds the Facebook Pages part of a post: it adds the target page ID under "page" in the JSON
 * and tracks whether the user changed the page. If no page ID is set when preprocess runs, it
 * falls back to the selected page of the plugin registered under FacebookPagesPlugin.KIND.
 */
package com.obvara.android.mito.plugins.impl.facebookpages;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.obvara.android.mito.MitoEngine;
import com.obvara.android.mito.plugins.MitoPlugin;
import com.obvara.android.mito.post.MitoNetworkPostCustomizations;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class handles the post customizations for a post to Facebook Pages.
 */
public class FacebookPagesPostCustomizations extends MitoNetworkPostCustomizations {
    /**
     * Set by FacebookPagesPostFragment.onPageChanged; reset by clear.
     */
    private boolean pageHasChanged;
    private String pageID;

    /**
     * Default builder. The constructor sets the network name.
     *
     * @param context -      Android context.
     */
    public FacebookPagesPostCustomizations(Context context) {
        super(context, FacebookPagesPlugin.KIND);
    }

    public boolean isPageHasChanged() {
        return pageHasChanged;
    }

    public void setPageHasChanged(boolean pageHasChanged) {
        this.pageHasChanged = pageHasChanged;
    }

    @Override
    public JSONObject toJSON() {
        JSONObject result = super.toJSON();

        try {
            // putOpt skips a null value, so "page" is absent when no page was resolved.
            result.putOpt("page", pageID);
        }
        catch (JSONException ex) {
            Log.e("OBVARA ANDROID ", "Caught Exception", ex);
            Crashlytics.logException(ex);
        }

        return result;
    }

    @Override
    public void clear() {
        // Resetting pageID means the next preprocess falls back to the plugin's selected page
        // again.
        super.clear();

        this.pageHasChanged = false;
        this.pageID = null;
    }

    @Override
    public void preprocess() {
        super.preprocess();

        // tries to get the default page ID if it's empty
        if (pageID == null) {
            // Looks up the plugin through the engine on each call, so a selection changed after
            // this object was built is still picked up.
            MitoPlugin facebookPagesPlugin = MitoEngine.getInstance(getContext()).getPluginByKind(FacebookPagesPlugin.KIND);

            if (facebookPagesPlugin != null && facebookPagesPlugin.getSelectedPage() != null) {
                pageID = facebookPagesPlugin.getSelectedPage().getPageId();
            }
        }
    }
}
