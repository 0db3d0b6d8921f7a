/*
 * Turns one account entry of a post-detail JSON response into a fixed record of that account's
 * post: its ids, kind, display data, PostStatus and an error message. All fields are set once in
 * the constructor, and the getters and status checks only read them. The nested NetworkPostDetailI
 * interface holds the JSON key names that the constructor reads.
 */
package com.obvara.android.obvara.ui.posts.detail;

import android.text.TextUtils;

import org.json.JSONObject;

public class AccountPostDetail {
    public static final String NULL_STRING = "null";
    private final String accountID;
    private final String kind;
    private final String displayName;
    private final String profileImageUrl;
    private final PostStatus status;
    private final String postID;
    /**
     * Stays "" unless the status is WITH_ERROR, since the constructor only reads the message in
     * that case.
     */
    private String errorMessage = "";
    private final String pageID;

    public AccountPostDetail(JSONObject account) {
        postID = account.optString(NetworkPostDetailI.POST_ID);
        accountID = account.optString(NetworkPostDetailI.NETWORK_USER_ID);
        kind = account.optString(NetworkPostDetailI.NETWORK_ID);
        displayName = account.optString(NetworkPostDetailI.DISPLAY_NAME);
        profileImageUrl = account.optString(NetworkPostDetailI.PROFILE_IMAGE_URL);
        String statusString =  account.optString(NetworkPostDetailI.POST_STATUS);
        String networkPageId = account.optString(NetworkPostDetailI.NETWORK_PAGE_ID);
        // The page id falls back to the account id. For example, {"networkUserId":"42"} with no
        // networkPageId, or with networkPageId "null", gives pageID "42".
        if(TextUtils.isEmpty(networkPageId) || NULL_STRING.equals(networkPageId)){
            networkPageId = accountID;
        }
        this.pageID = networkPageId;

        // An absent or empty status, or the text "null", means TO_BE_POSTED. Any other value must
        // match a PostStatus constant name exactly, since valueOf throws otherwise.
        if(!TextUtils.isEmpty(statusString) && !NULL_STRING.equals(statusString)) {
            status = PostStatus.valueOf(statusString);
        } else {
            status = PostStatus.TO_BE_POSTED;
        }

        // This runs after status is assigned, because isWithError reads that field.
        if(isWithError()){
            errorMessage =  account.optString(NetworkPostDetailI.POST_ERROR_MESSAGE);
        }
    }

    public String getPostID() {
        return postID;
    }

    public String getAccountID() {
        return accountID;
    }

    public String getPageID() {
        return pageID;
    }

    public PostStatus getStatus() {
        return status;
    }

    public String getKind() {
        return kind;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public boolean isWithError() {
        return status == PostStatus.WITH_ERROR;
    }

    public boolean isScheduled(){
        return status == PostStatus.SCHEDULED;
    }

    public boolean isDeleted(){return status == PostStatus.DELETED;}

    public boolean isPublished(){return status == PostStatus.PUBLISHED;}

    public String getErrorMessage() {
        return errorMessage;
    }

    public interface NetworkPostDetailI {
         String NETWORK_ID = "networkId";
         String NETWORK_USER_ID = "networkUserId";
         String NETWORK_PAGE_ID = "networkPageId";
         String USER_NAME = "user_name";
         String DISPLAY_NAME = "display_name";
         String PROFILE_IMAGE_URL = "profile_image_url";
         String EMAIL = "email";
         String POST_STATUS = "post_status";
         String POST_ERROR_MESSAGE = "post_error_message";
         String POST_ID = "post_id";
         String MESSAGE = "message";
    }
}
