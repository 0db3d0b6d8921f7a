/*
 * Tracks the send state of one post on one social account, identified by group, account, page and
 * kind. It starts as loading and moves to success or fail through its setters, using the
 * NetworkStatus strings. An error message and call-to-action JSON are stored apart from the
 * status. It can be built from a SocialAccount or from raw fields, and getKey joins the
 * identifying fields into one string.
 */
package com.obvara.android.obvara.model;

import android.text.TextUtils;

import com.obvara.android.obvara.model.socialaccounts.SocialAccount;

import org.json.JSONObject;

public class NetworkPost implements NetworkStatus {

    private final int iconImageId;

    public final static String NULL_STRING = "null";
    private final String kind;
    private final String accountId;
    private final String pageId;
    private final String groupId;
    /**
     * Public and initially loading. The is* checks compare it against the NetworkStatus strings,
     * so any other value makes all three return false.
     */
    public String status = LOADING_STATUS;
    private String error;
    private JSONObject callToAction;
    private final int order;
    private final String displayName;

    public NetworkPost(SocialAccount socialAccount, int iconImageId) {
        this.iconImageId = iconImageId;
        this.groupId = socialAccount.getGroupID();
        this.kind = socialAccount.getKind();
        this.accountId = socialAccount.getId();
        // The page ID is copied exactly as the account gives it, without the fallback that the
        // other constructor applies.
        this.pageId = socialAccount.getPageID();
        this.order = socialAccount.getOrderInSettings();
        this.displayName = socialAccount.getDisplay_name();
    }

    public NetworkPost(String groupId, String kind, String accountId, String pageId,
                       int order, String displayName, int iconImageId) {
        this.iconImageId = iconImageId;
        this.groupId = groupId;
        this.kind = kind;
        this.accountId = accountId;
        // An empty page ID or the literal text "null" falls back to the account ID, so page "null"
        // with account "a7" stores "a7".
        if (!TextUtils.isEmpty(pageId) && !NULL_STRING.equals(pageId)) {
            this.pageId = pageId;
        } else {
            this.pageId = accountId;
        }
        this.order = order;
        this.displayName = displayName;
    }

    public int getIconImageId() {
        return iconImageId;
    }

    public String getKind() {
        return kind;
    }

    public String getName() {
        return displayName;
    }

    public String getStatus() {
        return status;
    }

    public boolean isLoading() {
        return status.equals(LOADING_STATUS);
    }

    public void setSuccessStatus() {
        status = SUCCESS_STATUS;
    }

    public void setLoadingStatus() {
        status = LOADING_STATUS;
    }

    public int getOrder() {
        return order;
    }

    public String getAccountID() {
        return accountId;
    }

    public String getPageID() {
        return pageId;
    }

    public String getGroupID(){
        return groupId;
    }

    /**
     * Stores the error details only; the status stays as it was until setFailStatus is called.
     */
    public void setError(String error, JSONObject callToAction) {
        this.error = error;
        this.callToAction = callToAction;
    }

    public void setFailStatus() {
        status = FAIL_STATUS;
    }

    public boolean isSuccessStatus() {
        return status.equals(SUCCESS_STATUS);
    }

    public boolean isFailStatus() {
        return status.equals(FAIL_STATUS);
    }

    public String getError() {
        return error;
    }

    public JSONObject getCallToAction() {
        return callToAction;
    }

    public String getKey() {
        // Joins group, account, page and kind with colons, so "g1", "a7", "a7" and "k" give
        // "g1:a7:a7:k".
        return getGroupID() + ":" + getAccountID() + ":" + getPageID() + ":" + getKind();
    }
}
