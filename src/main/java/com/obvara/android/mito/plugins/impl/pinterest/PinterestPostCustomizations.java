/*
 * Pinterest post options that add the target board id under "board" to the base JSON. preprocess
 * fills a missing board from the plugin's currently selected board, looked up through MitoEngine.
 * clear() resets the board and the page-changed flag.
 */
package com.obvara.android.mito.plugins.impl.pinterest;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.obvara.android.mito.MitoEngine;
import com.obvara.android.mito.post.MitoNetworkPostCustomizations;

import org.json.JSONException;
import org.json.JSONObject;

public class PinterestPostCustomizations extends MitoNetworkPostCustomizations {

    private final String BOARD = "board";

    private String boardID;
    private boolean pageHasChanged;


    public PinterestPostCustomizations(Context aContext) {
        super(aContext, PinterestPlugin.KIND);
    }

    @Override
    public void clear() {
        super.clear();
        boardID = null;
        pageHasChanged = false;
    }

    @Override
    public JSONObject toJSON() {
        JSONObject result = super.toJSON();
        try {

            // putOpt skips a null value, so no "board" key is written when no board is set.
            result.putOpt(BOARD, boardID);

        } catch (JSONException e) {
            Log.e("OBVARA ANDROID ", "Caught Exception", e);
            Crashlytics.logException(e);
        }
        return result;
    }

    public void setBoardID(String boardID) {
        this.boardID = boardID;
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
        // Only a null board is filled, so an id given through setBoardID is kept.
        if (boardID == null)
        {
            MitoEngine engine = MitoEngine.getInstance(getContext());
            // The cast assumes the plugin registered under the Pinterest kind is a
            // PinterestPlugin. If none is registered or no board is selected, the board stays
            // null.
            PinterestPlugin plugin = (PinterestPlugin)engine.getPluginByKind(PinterestPlugin.KIND);
            if (plugin != null && plugin.getSelectedBoard() != null)
            {
                this.boardID = plugin.getSelectedBoard().getBoardID();
            }
        }
    }

}
