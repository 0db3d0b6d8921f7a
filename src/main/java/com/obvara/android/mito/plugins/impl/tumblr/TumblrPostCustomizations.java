/*
 * Holds the Tumblr settings for one post. It adds the target blog URL under "blog" to the base
 * JSON and keeps a page-changed flag. preprocess fills in a missing URL from the Tumblr plugin's
 * currently selected blog, and clear resets both fields along with the base state.
 */
package com.obvara.android.mito.plugins.impl.tumblr;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.obvara.android.mito.MitoEngine;
import com.obvara.android.mito.post.MitoNetworkPostCustomizations;

import org.json.JSONException;
import org.json.JSONObject;

public class TumblrPostCustomizations extends MitoNetworkPostCustomizations {
    private final String BLOG = "blog";

    /**
     * Stays null until preprocess runs, unless it was set earlier.
     */
    private String blogUrl;
    private boolean pageHasChanged;

    public TumblrPostCustomizations(Context aContext) {
        super(aContext, TumblrPlugin.KIND);
    }

    @Override
    public void clear() {
        super.clear();
        this.blogUrl = null;
        // The flag is reset together with the URL so a cleared object reports no page change.
        this.pageHasChanged = false;
    }

    @Override
    public JSONObject toJSON() {
        JSONObject jsonObject = super.toJSON();

        try {
            // putOpt skips a null value, so no "blog" key is written before a URL is known.
            jsonObject.putOpt(BLOG, this.blogUrl);
        } catch (JSONException e) {
            Log.e("OBVARA ANDROID ", "Caught Exception", e);
            Crashlytics.logException(e);
        }

        return jsonObject;
    }


    public boolean isPageHasChanged() {
        return pageHasChanged;
    }

    public void setPageHasChanged(boolean pageHasChanged) {
        this.pageHasChanged = pageHasChanged;
    }

    @Override
    public void preprocess() {
        super.preprocess();

        // An existing URL is kept. Only a missing one is taken from the plugin's selection, looked
        // up by kind through the engine.
        if(blogUrl == null) {
            TumblrPlugin tumblrPlugin = (TumblrPlugin) MitoEngine.getInstance(getContext()).getPluginByKind(TumblrPlugin.KIND);
            blogUrl = tumblrPlugin.getSelectedBlog().getBlogURL();
        }

    }
}
