/*
 * Holds the Google+ Pages part of a post and adds the target page id to the post JSON under
 * "page". preprocess fills the id from the plugin's currently selected page, but only when it is
 * not already set. The page-changed flag is set by the post fragment and reset by clear.
 */
package com.obvara.android.mito.plugins.impl.googlepluspages;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.obvara.android.mito.MitoEngine;
import com.obvara.android.mito.plugins.MitoPlugin;
import com.obvara.android.mito.post.MitoNetworkPostCustomizations;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlusPagesPostCustomizations extends MitoNetworkPostCustomizations {

    /**
     * Set to true by GooglePlusPagesPostFragment.onPageChanged and read through isPageChanged;
     * only clear sets it back to false.
     */
    private boolean pageHasChanged;
    private String pageID;

    public GooglePlusPagesPostCustomizations(Context context) {
        super(context, GooglePlusPagesPlugin.KIND);
        pageHasChanged = false;
    }

    public boolean isPageHasChanged() {
        return pageHasChanged;
    }

    public void setPageHasChanged(boolean pageHasChanged) {
        this.pageHasChanged = pageHasChanged;
    }

    @Override
	public void clear() {
        super.clear();
		pageID = null;
        pageHasChanged = false;
	}
	
	@Override
	public JSONObject toJSON() {
		JSONObject jsonObject = super.toJSON();
        try {
            // putOpt skips a null value, so the "page" key is left out entirely when no page id is
            // known.
            jsonObject.putOpt("page", pageID);
        } catch (JSONException e) {
            Log.e("OBVARA ANDROID ", "Caught Exception", e);
            Crashlytics.logException(e);
        }
		return jsonObject;
	}
	@Override
	public void preprocess() {
		super.preprocess();
		// An id that is already set is kept; the selected page is read only when the field is
		// empty.
		if(pageID == null) {
			MitoPlugin appPlugin = MitoEngine.getInstance(getContext()).getPluginByKind(GooglePlusPagesPlugin.KIND);
			if(appPlugin != null && appPlugin.getSelectedPage() != null) {
                pageID = appPlugin.getSelectedPage().getPageId();
            }
		}
	}

}
