/*
 * Holds a board's id, name, selection flag, group-account flag and order; createBoardFromJSON
 * builds it from JSON and toJSON writes it back. Unlike the optional reads elsewhere, fromJSON
 * requires both the name and id keys. A parse failure is logged to Logcat and Crashlytics rather
 * than thrown.
 */
package com.obvara.android.obvara.model;

import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.obvara.android.obvara.json.JSONSerializer;

import org.json.JSONObject;

public class Board implements JSONSerializer {
    public static final String ID ="id";
    public static final String NAME = "name";
    public static final String SELECTED = "selected";
    public static final String IS_GROUP_ACCOUNT = "isGroupAccount";
    public static final String ORDER = "order";

    private String boardName;
    private String boardID;
    private boolean selected;
    private boolean isGroupAccount;

    private int order;
    private Board() {

    }

    /**
     * A null argument gives null. A JSON object lacking "name" or "id" still gives a Board, but
     * its fields stay at their defaults.
     */
    public static Board createBoardFromJSON(JSONObject json) {
        Board board = null;

        if (json != null) {
            board = new Board();
            board.fromJSON(json);
        }

        return board;
    }

    public String getBoardName() {
        return boardName;
    }
    private void setBoardName(String name) {
        this.boardName = name;
    }
    public String getBoardID() {
        return boardID;
    }
    private void setBoardID(String id) {
        this.boardID = id;
    }
    public boolean isSelected() {
        return selected;
    }
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
    public boolean isGroupAccount() {
        return this.isGroupAccount;
    }
    public void setIsGroupAccount(boolean isGroupAccount) {
        this.isGroupAccount = isGroupAccount;
    }
    public int getOrder() {
        return order;
    }
    public void setOrder(int order) {
        this.order = order;
    }
    @Override
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();

        try {
            // selected is always written, while putOpt drops the id and name when they are null,
            // as after a failed parse.
            json.put(SELECTED, selected);
            json.putOpt(ID, this.boardID);
            json.putOpt(NAME, this.boardName);
            json.putOpt(IS_GROUP_ACCOUNT, this.isGroupAccount);
            json.putOpt(ORDER, this.order);
        } catch (Exception e) {
            Log.e("OBVARA ANDROID ", "Caught Exception", e);
            Crashlytics.getInstance().core.logException(e);
        }

        return json;
    }

    @Override
    public void fromJSON(JSONObject json) {
        try {
            // getString throws when "name" or "id" is missing. The name is held only in a local
            // and the id is read before any setter runs, so a failure here leaves the Board
            // untouched: both strings null, both flags false and order 0.
            String boardName = json.getString(NAME);

            this.setBoardID(json.getString(ID));
            // Decodes only the "&amp;" entity; for example "A &amp; B" becomes "A & B".
            this.setBoardName(boardName.replace("&amp;", "&"));
            this.setSelected(json.optBoolean(SELECTED));
            this.setIsGroupAccount(json.optBoolean(IS_GROUP_ACCOUNT));
            this.setOrder(json.optInt(ORDER));
        } catch (Exception e) {
            Log.e("OBVARA ANDROID ", "Caught Exception", e);
            Crashlytics.getInstance().core.logException(e);
        }
    }
}
