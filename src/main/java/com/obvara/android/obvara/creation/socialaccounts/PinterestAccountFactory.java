/*
 * Turns a Pinterest entry of a group's raw JSON into one stored account per selected board, each
 * sharing the profile's id, user name and email. buildAccountFromJson reads the profile, and
 * getSelectedBoards filters the boards array. createAccountsInDB copies the profile into a
 * board-keyed account for each remaining board and persists it through accountsDAO. The profile
 * account itself serves only as a template and is neither returned nor stored.
 */
package com.obvara.android.obvara.creation.socialaccounts;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.obvara.android.obvara.model.Board;
import com.obvara.android.obvara.model.Group;
import com.obvara.android.obvara.model.socialaccounts.PinterestAccount;
import com.obvara.android.obvara.model.socialaccounts.SocialAccount;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PinterestAccountFactory extends SocialAccountFactory {

    public static final String BOARDS = "boards";


    public PinterestAccountFactory(Context context) {
        super(context, "pinterest");
    }

    @Override
    public List<SocialAccount> createAccountsInDB(JSONObject groupRaw, Group group) throws JSONException {


        // An entry without an id yields null, while an entry with an id but no selected boards
        // yields an empty list.
        if(groupRaw == null || !groupRaw.has("id")){
            return null;
        }


        List<SocialAccount> toReturnAccounts = new ArrayList<>();

        String groupId = group.getGroupID();

        PinterestAccount account = buildAccountFromJson(groupRaw, groupId);

        // The group is marked as using Pinterest only when at least one board passes the filter.
        List<Board> boards = getSelectedBoards(groupRaw, group.isADefaultGroup());
        if(boards != null && boards.size() > 0){
            group.setUsePinterest(true);
        }

        // getSelectedBoards returns an empty list rather than null, so without boards the loop
        // does nothing.
        for(Board board : boards){
            String accountId = account.getId();
            String pageId = board.getBoardID();
            // The board id takes the place of the page id, so each board gets a distinct key
            // within the same group and account; e.g. two boards give two keys that differ only in
            // page id.
            String key = SocialAccount.generateKey(groupId, accountId, pageId, mKind);
            PinterestAccount boardAccount = getSocialAccountObject(mAppContext, key);
            boardAccount.setId(accountId);
            boardAccount.setPageID(pageId);
            boardAccount.setGroupID(groupId);
            boardAccount.setDisplay_name(board.getBoardName());
            boardAccount.setSettings_display_name(board.getBoardName());
            boardAccount.setUser_name(account.getUser_name());
            boardAccount.setEmail(account.getEmail());
            boardAccount.setOrderInSettings(board.getOrder());

            toReturnAccounts.add(boardAccount);
            accountsDAO.createOrUpdateAccount(boardAccount);
        }

        return toReturnAccounts;
    }

    @Override
    public PinterestAccount buildAccountFromJson(JSONObject accountRaw, String groupId) throws JSONException {

        // id, email and the names are optional, but profile_image_url is read with getString and
        // throws JSONException when absent.
        String id = accountRaw.optString("id");
        String email = accountRaw.optString("email");

        String userName;
        if(accountRaw.has("user_name")){
            userName = accountRaw.optString("user_name");
        }else{
            userName = accountRaw.optString("name");
        }

        String displayName;
        if(accountRaw.has("display_name")){
            displayName = accountRaw.optString("display_name");
        }else{
            displayName = accountRaw.optString("name");
        }

        String profileImageUrl = accountRaw.getString("profile_image_url");
        String pageId = id;

        String key = SocialAccount.generateKey(groupId, id, pageId, mKind);
        PinterestAccount account = getSocialAccountObject(mAppContext, key);
        account.setId(id);
        account.setPageID(pageId);
        account.setGroupID(groupId);
        account.setDisplay_name(displayName);
        // The settings label falls back from user name to display name to id, skipping null or
        // empty values.
        if(!TextUtils.isEmpty(userName)){
            account.setSettings_display_name(userName);
        }else if(!TextUtils.isEmpty(displayName)){
            account.setSettings_display_name(displayName);
        }else{
            account.setSettings_display_name(id);
        }
        account.setUser_name(userName);
        account.setEmail(email);
        account.setFirst_name(null);
        account.setLastName(null);
        account.setProfileImageURL(profileImageUrl);
        return account;
    }


    /**
     * Returns, in array order, the boards that are selected and are either group-level or in a
     * default group; a missing boards array gives an empty list.
     */
    public List<Board> getSelectedBoards(JSONObject groupRaw, boolean isDefaultGroup) {
        List<Board> boards = new ArrayList<>();
        JSONArray boardsJsonArray = groupRaw.optJSONArray(BOARDS);
        if (boardsJsonArray == null) {
            return boards;
        }

        for (int i = 0; i < boardsJsonArray.length(); i++) {
            try {
                JSONObject boardRaw = (JSONObject) boardsJsonArray.get(i);
                Board board = Board.createBoardFromJSON(boardRaw);

                if(board.isSelected() && (board.isGroupAccount() || isDefaultGroup)){
                    boards.add(board);
                }
            } catch (JSONException e) {
                // A board entry that fails to parse is logged and skipped, so one bad board does
                // not drop the others.
                Crashlytics.getInstance().core.logException(e);
                Log.e("OBVARA ANDROID ","Caught Exception",e);
            }
        }

        return boards;
    }

    @Override
    public PinterestAccount getSocialAccountObject(Context context, String key){
        return new PinterestAccount(context, key);
    }
}
