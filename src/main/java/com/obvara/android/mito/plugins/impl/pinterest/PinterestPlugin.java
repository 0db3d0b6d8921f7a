/*
 * Pinterest integration for the plugin framework, keeping the user's boards and one selected board
 * in the plugin's key-value storage. The constructor restores the stored board list and re-selects
 * the board whose id was saved. Account data arrives through overrideAccountsSetup and
 * processUserInfo, which store the user fields, rebuild and persist the board list, and pick the
 * board marked selected. isLoggedIn needs both a stored user id and a selected board. Logout wipes
 * that state and may also start the NetworkLogoutWS service. Posts are accepted only with a photo
 * or YouTube-search video and text of at most 500 characters.
 */
package com.obvara.android.mito.plugins.impl.pinterest;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.obvara.android.mito.MitoActionBarActivity;
import com.obvara.android.mito.http.webservice.NetworkLogoutWS;
import com.obvara.android.mito.json.MitoJSONSerializer;
import com.obvara.android.mito.login.LoginGenericStrategy;
import com.obvara.android.mito.login.LoginStrategy;
import com.obvara.android.mito.plugins.MitoPlugin;
import com.obvara.android.mito.plugins.MitoPluginSettings;
import com.obvara.android.mito.plugins.impl.pinterest.ui.PinterestPostFragment;
import com.obvara.android.mito.plugins.ui.custompost.CustomPostFragment;
import com.obvara.android.mito.post.MitoMediaObject;
import com.obvara.android.mito.post.MitoNetworkPostCustomizations;
import com.obvara.android.mito.post.MitoPostObject;
import com.obvara.android.mito.settings.pinterest.PinterestSettingsFragment;
import com.obvara.mito.R;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PinterestPlugin extends MitoPlugin {

    public static final String KIND = "pinterest";
    public static final String NAME = "Pinterest";
    public static final String BOARDS = "boards";

    /**
     * Storage keys for the selected board's id and name and the serialised board list;
     * removeUserPreferences deletes all three.
     */
    private static final String kPluginBoardID = "kPluginBoardID";
    private static final String kPluginBoardName = "kPluginBoardName";
    private static final String kPluginBoards = "kPluginBoards";

    public static final int DEFAULT_ORDER = 4;

    /**
     * Character limit checked against both the custom and the default post text in
     * canHandlePostObject.
     */
    public static final int MAX_POST_SIZE = 500;

    /**
     * One of the loaded boards or null; null makes isLoggedIn and hasSelectedPage return false.
     */
    private Board selectedBoard;
    private ArrayList<Board> boardsList = new ArrayList<Board>();


    public PinterestPlugin(Context context) {
        super(context);
        loadBoardsFromStorage();
        String defaultID = valueForKey(kPluginBoardID);
        // If the stored id matches no restored board, selectedBoard stays null and the plugin
        // counts as logged out.
        if (defaultID != null && defaultID.length() > 0 && boardsList != null)
        {
            for (Board page : boardsList) {
                if (defaultID.equals(page.getBoardID())) {
                    selectedBoard = page;
                    break;
                }
            }
        }
    }

    /**
     * Appends boards read from storage to boardsList without clearing it first. An exception stops
     * the loop, leaving the boards read so far in the list.
     */
    private void loadBoardsFromStorage() {
        try {
            JSONArray boards = jsonArrayForKey(kPluginBoards);
            JSONObject pageJSON;

            if (boards != null && boards.length() > 0)
            {
                for (int i=0; i < boards.length(); i++)
                {
                    pageJSON = boards.getJSONObject(i);
                    if (pageJSON != null)
                    {
                        Board board = Board.createBoardFromJSON(pageJSON);
                        if (board != null)
                        {
                            boardsList.add(board);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e("OBVARA ANDROID ", "Caught Exception", e);
            Crashlytics.logException(e);
        }
    }

    @Override
    public String kind() {
        return KIND;
    }

    @Override
    public String getNetworkName() {
        return NAME;
    }

    @Override
    public String getPublicNetworkName() {
        return null;
    }

    @Override
    public Drawable getPluginDefaultImage() {
        return getContext().getResources().getDrawable(R.drawable.pinterest_icon);
    }

    public static int getPluginDefaultImageId() {
        return R.drawable.pinterest_icon;
    }

    @Override
    public int getDefaultOrder() {
        return DEFAULT_ORDER;
    }

    @Override
    protected LoginStrategy getLoginStrategy() {
        return new LoginGenericStrategy();
    }

    @Override
    public boolean logout(boolean local, final MitoActionBarActivity caller, final LogoutCallback successCallback) {
        boolean logoutFinished;
        // The user id is read before the preferences are removed so the server request can still
        // name the user.
        String currentUserId = getLoggedInUserId();
        removeUserPreferences();
        selectedBoard = null;
        boardsList.clear();

        // A local logout, or one with no callback, returns true at once. Otherwise it returns
        // false and starts the service, so caller must be non-null on that path; the internal
        // calls all pass local as true.
        if (local || successCallback == null) {
            logoutFinished = true;
        } else {
            logoutFinished = false;
            setLogoutCallback(successCallback);
            Bundle params = NetworkLogoutWS.buildRequest(getContext(),KIND, currentUserId);
            Intent intent = new Intent(getContext(), NetworkLogoutWS.class);
            // The request URI built into params becomes the intent data, and the whole bundle
            // travels as an extra.
            Uri uri = params.getParcelable("com.obvara.android.arg.uri");
            intent.putExtra("com.obvara.android.arg.params", params);
            intent.putExtra("name", "pinterest");
            intent.setData(uri);
            caller.startService(intent);
        }
        return logoutFinished;
    }

    @Override
    public boolean canHandlePostObject(MitoPostObject generalTrino) {
        boolean canHandle = false;

        // The post needs content plus a local or internet photo or a YouTube-search video; other
        // media alone are refused.
        if (!generalTrino.isEmpty() &&
                    (generalTrino.hasMediaOfType(MitoMediaObject.MediaType.LOCAL_PHOTO) ||
                    generalTrino.hasMediaOfType(MitoMediaObject.MediaType.INTERNET_PHOTO) ||
                    generalTrino.hasMediaOfTypeAndSource(MitoMediaObject.MediaType.INTERNET_VIDEO, MitoMediaObject.MediaSource.YOUTUBE_SEARCH)
            ))
        {
            MitoNetworkPostCustomizations customs = generalTrino.getCustomPostForNetwork(KIND, this);
            // Both limits apply in turn: with a 400-character custom text and a 600-character
            // default text, the first test passes but the second refuses the post.
            if (customs != null && customs.getCustomPostText() != null && customs.getCustomPostText().length() > MAX_POST_SIZE) {
                canHandle = false;
            } else if (generalTrino.getDefaultText().length() > MAX_POST_SIZE) {
                canHandle = false;
            } else {
                canHandle = true;
            }
        }
        return canHandle;
    }

    @Override
    public boolean isLoggedIn() {
        // A stored user id alone is not enough; a board must also be selected.
        boolean hasUserId = hasValueForKey("user_id");
        if (hasUserId)
            return selectedBoard != null;
        else
            return false;
    }

    @Override
    public void loadFriends() {

    }

    @Override
    public void loadHashTags() {

    }

    @Override
    public void overrideAccountsSetup(JSONObject asks) {
        boolean hasActiveUser = false;
        // The list is emptied in memory and in storage before any account is read.
        clearBoardsList();
        if (asks != null) {
            try {
                Iterator<String> iter = asks.keys();
                while (iter.hasNext()) {
                    String key = iter.next();

                    JSONObject accountInfo = asks.getJSONObject(key);
                    // Only accounts with activeUser equal to 1 are processed. Each processUserInfo
                    // call rebuilds the board list, so with several active accounts the last one's
                    // boards remain.
                    boolean active = accountInfo.has("activeUser") && accountInfo.getInt("activeUser") == 1;

                    if (active) {
                        hasActiveUser = true;
                        processUserInfo(accountInfo);
                    }
                }
            } catch (Exception e) {
                Log.e("OBVARA ANDROID ", "Caught Exception", e);
                Crashlytics.logException(e);
            }
        }
        // Without an active account or a selected board, everything is wiped locally, and the
        // empty list is then persisted.
        if (!hasActiveUser || selectedBoard == null) {
            logout(true, null, null);
        }
        persistBoardsList();
    }

    public Board getSelectedBoard() {
        return selectedBoard;
    }


    @Override
    public void removeUserPreferences() {
        super.removeUserPreferences();
        removeValueForKey(kPluginBoardID);
        removeValueForKey(kPluginBoardName);
        removeValueForKey(kPluginBoards);
    }

    @Override
    protected void processUserInfo(JSONObject userInfo) throws JSONException {
        // The test reduces to a non-null object with an "id"; anything else logs out locally.
        if (userInfo != null && (userInfo == null || userInfo.has("id"))) {
            String currentUser = valueForKey("user_id");

            String uid = userInfo.optString("id");
            String email = userInfo.optString("email");
            String username;
            if (userInfo.has("user_name")) {
                username = userInfo.optString("user_name");
            } else {
                username = userInfo.optString("name");
            }
            String displayName;
            if (userInfo.has("display_name")) {
                displayName = userInfo.optString("display_name");
            } else {
                displayName = userInfo.optString("name");
            }
            // getString throws if "profile_image_url" is missing, and the JSONException reaches
            // the caller after user fields may already be stored.
            String profileImageURL = userInfo.getString("profile_image_url");

            // A different user id wipes the previous user's data before the new values are
            // written.
            if (!uid.equals(currentUser)) {
                logout(true, null, null);
            }
            setValueForKey("user_id", uid);
            setValueForKey("user_displayname", displayName);
            // The settings display name prefers the email and falls back to the display name when
            // the email is empty.
            if (email != null && email.length() > 0) {
                setValueForKey("user_settings_display_name", email);
            } else {
                setValueForKey("user_settings_display_name", displayName);
            }

            setValueForKey("user_username", username);
            setValueForKey("user_email", email);
            setValueForKey("user_firstname", null);
            setValueForKey("user_lastname", null);
            setValueForKey("user_profileimageurl", profileImageURL);

            JSONArray boardsJSON = userInfo.optJSONArray(BOARDS);

            // If no incoming board is marked selected, selectedBoard keeps its previous value even
            // though the list is rebuilt.
            clearBoardsList();
            if (boardsJSON != null && boardsJSON.length() > 0) {
                for (int i = 0; i < boardsJSON.length(); i++) {

                    JSONObject boardJSON = (JSONObject) boardsJSON.getJSONObject(i);
                    Board board = Board.createBoardFromJSON(boardJSON);
                    boardsList.add(board);
                    boolean selected;
                    selected = boardJSON.has("selected") &&
                            boardJSON.getInt("selected") == 1;

                    // With several marked boards the last one wins, and its id and name are stored
                    // for the constructor to restore.
                    if (selected)
                    {
                        selectedBoard = board;
                        setValueForKey(kPluginBoardID, board.getBoardID());
                        setValueForKey(kPluginBoardName, board.getBoardName());
                    }

                }

            }

            persistBoardsList();
        } else {
            logout(true, null, null);
        }
    }


    @Override
    public void onLoginCallback() {
        setPluginInUse(true);
    }

    @Override
    public boolean hasSelectedPage() {
        return isLoggedIn();
    }

    public String getPageID() {
        return valueForKey(kPluginBoardID);
    }

    public String getPageName() {
        return valueForKey(kPluginBoardName);
    }

    public String getPageProfileURL() {
        return null;
    }

    public Drawable getPageDefaultPicture() {
        return null;
    }

    @Override
    public Class getSettingsFragmentClass() {
        return PinterestSettingsFragment.class;
    }

    @Override
    public MitoPluginSettings getSettings() {
        return null;
    }

    @Override
    public MitoNetworkPostCustomizations getCustomPostCustomization() {
        return new PinterestPostCustomizations(getContext());
    }

    @Override
    public Class<? extends CustomPostFragment> getCustomPostClass() {
        return PinterestPostFragment.class;
    }

    /**
     * Each board is serialised with toJSON and the array replaces the stored one. A JSONException
     * empties the in-memory list.
     */
    private void persistBoardsList() {
        JSONArray boardsJSON;
        try {
            boardsJSON = new JSONArray();
            JSONObject boardJSON;
            for (Board aBoard : boardsList) {
                boardJSON = aBoard.toJSON();
                boardsJSON.put(boardJSON);
            }
            setJSONArrayForKey(kPluginBoards, boardsJSON);
        } catch (JSONException e) {
            Log.e("OBVARA ANDROID ", "Caught Exception", e);
            Crashlytics.logException(e);
            boardsList.clear();
        }
    }

    /**
     * Empties the list, or creates it if null, and also deletes the stored copy.
     */
    private void clearBoardsList() {
        if (boardsList == null) {
            boardsList = new ArrayList<Board>();
        } else {
            boardsList.clear();
        }
        removeValueForKey(kPluginBoards);
    }

    /**
     * A null id logs out locally. Otherwise the list is reloaded from storage and the matching
     * board becomes selected, with its id and name stored. An empty or unknown id leaves the
     * selection unchanged.
     */
    public void selectBoardWithID(String pageID) {
        if (pageID == null) {
            logout(true, null, null);
        } else {
            if (boardsList == null) {
                boardsList = new ArrayList<Board>();
            }
            loadBoardsFromStorage();

            if (pageID != null && pageID.length() > 0 && boardsList != null) {
                for (Board page : boardsList) {
                    if (pageID.equals(page.getBoardID())) {
                        selectedBoard = page;

                        setValueForKey(kPluginBoardID, page.getBoardID());
                        setValueForKey(kPluginBoardName, page.getBoardName());
                        break;
                    }
                }
            }
        }
    }

    /**
     * Looks for a user left under "pinterestUser" in the "plugin_obvara-preferences" file. It
     * is checked only while logged out.
     */
    @Override
    public boolean hasOldVersionUserInformation() {
        boolean hasUser = false;
        if (!isLoggedIn()) {
            SharedPreferences sPref = getContext().getSharedPreferences("plugin_obvara-preferences", Context.MODE_PRIVATE);
            try {
                // SharedPreferences.getString throws ClassCastException if the value is not a
                // string; that is logged and the result stays false.
                String value = sPref.getString("pinterestUser", null);
                if (value != null && value.length() > 0) {
                    hasUser = true;
                }
            } catch (Exception e) {
                Log.e("OBVARA ANDROID ", "Caught Exception", e);
                Crashlytics.logException(e);
            }
        }
        return hasUser;
    }

    @Override
    public String getOldVersionUserDisplayName() {
        // Returns the raw stored value, or null when logged in or nothing is stored.
        String value = null;
        if (!isLoggedIn()) {
            SharedPreferences sPref = getContext().getSharedPreferences("plugin_obvara-preferences", Context.MODE_PRIVATE);
            try {
                value = sPref.getString("pinterestUser", null);
            } catch (Exception e) {
                Log.e("OBVARA ANDROID ", "Caught Exception", e);
                Crashlytics.logException(e);
            }
        }
        return value;
    }

    @Override
    public JSONObject getPluginPreferences() {
        JSONObject json = new JSONObject();
        return json;
    }

    @Override
    public void overridePreferences(JSONObject preferences) {

    }

    /**
     * Serialisable board record of id, name and selected flag. The private constructor limits
     * creation to createBoardFromJSON.
     */
    public static class Board implements MitoJSONSerializer {

        public static final String ID = "id";
        public static final String URL = "url";

        private String boardName;
        private String boardID;
        private boolean selected;

        private Board() {
        }

        public static Board createBoardFromJSON(JSONObject json) {
            Board board = new Board();
            board.fromJSON(json);
            return board;
        }

        public String getBoardName() {
            return boardName;
        }

        private void setBoardName(String boardName) {
            this.boardName = boardName;
        }

        public String getBoardID() {
            return boardID;
        }

        private void setBoardID(String boardID) {
            this.boardID = boardID;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        @Override
        public JSONObject toJSON() {
            // Null id or name is left out, so a board saved without a name fails to reload with
            // its id.
            JSONObject result = new JSONObject();
            try {
                if (boardID != null) {
                    result.putOpt("id", boardID);
                }
                if (boardName != null) {
                    result.putOpt("name", boardName);
                }
                result.put("selected",selected);
            } catch (Exception e) {
                Log.e("OBVARA ANDROID ", "Caught Exception", e);
                Crashlytics.logException(e);
            }
            return result;
        }

        @Override
        public void fromJSON(JSONObject json) {
            try {
                // getString throws when "name" or "id" is absent; the board then keeps null id and
                // name and an unselected flag, yet is still returned.
                String name = json.getString("name");
                String id = json.getString("id");

                setBoardID(id);
                // Only this one entity is decoded, so "Art &amp; Design" becomes "Art & Design".
                name = name.replace("&amp;", "&");
                setBoardName(name);
                // The string "1", or "true" as written by toJSON(), marks a board selected.
                setSelected(json.has("selected") ? (json.getString("selected").equals("1") || json.getString("selected").equals("true")) : false);
            } catch (Exception e) {
                Log.e("OBVARA ANDROID ", "Caught Exception", e);
                Crashlytics.logException(e);
            }
        }
    }

}
