package com.obvara.android.obvara.ui.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.obvara.android.obvara.RequestsCodes;
import com.obvara.android.obvara.model.socialaccounts.SocialAccount;

/**
 * Encapsulator for the settings items
 */
public class SettingsItem implements View.OnClickListener {
    
    protected final Activity mHostActivity;
    protected String kind;
    protected String name;
    protected Drawable icon;
    private final SocialAccount mSocialAccount;
    protected String displayName;
    /**
     * Constructor to all dependencies
     * @param h Host/Calling activity
     * @param account Social account
     * @param pName Plugin name
     * @param pIcon Icon
     */
    public SettingsItem(Activity h, SocialAccount account, String pName, Drawable pIcon) {
        mHostActivity = h;
        mSocialAccount = account;
        // Starts as the account's kind, but setKind can change it later without touching the
        // account.
        kind = mSocialAccount.getKind();
        name = pName;
        icon = pIcon;
    }

    /**
     * Gets the kind of the item
     * @return Kind
     */
    public String getKind() {
        return kind;
    }

    /**
     * Sets the Kind of the item
     * @param kind Kind to be set
     */
    public void setKind(String kind) {
        this.kind = kind;
    }

    /**
     * Gets the plugin name
     * @return Plugin name
     */
    public String getName(){
        return name;
    }

    /**
     * Gets the icon
     * @return Drawable
     */
    public Drawable getIcon() {
        return icon;
    }

    /**
     * Sets the icon
     * @param pIcon Drawable to be set
     */
    public void setIcon(Drawable pIcon) {
        icon = pIcon;
    }

    /**
     * Gets the social account value object
     * @return Social account value object
     */
    public SocialAccount getSocialAccount(){
        return mSocialAccount;
    }

    @Override
    public void onClick(View v) {
        // The click is handed entirely to the account, using the host activity given at
        // construction.
        mSocialAccount.showSettings(mHostActivity, RequestsCodes.SHOW_SETTINGS_REQUEST_CODE);
    }

    /**
     * Get the displayname, that is actually the account name
     * @return DisplayName for the settings to be displayed
     */
    public String getDisplayName() {
        // Reads from the account on each call, so it follows later changes to the account's
        // settings display name.
        return mSocialAccount.getSettings_display_name();
    }

    /**
     * gets the order for the social network
     * @return order
     */
    public int getOrder(){
        // The sort order comes from the account's own settings order, not from the plugin.
        return getSocialAccount().getOrderInSettings();
    }
}
