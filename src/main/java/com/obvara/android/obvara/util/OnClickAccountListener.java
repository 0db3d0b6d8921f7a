package com.obvara.android.obvara.util;

import com.obvara.android.obvara.model.socialaccounts.SocialAccount;

/**
 * Interface definition for a callback to be invoked when
 * there is a click on account
 *
 */
public interface OnClickAccountListener {

    /**
     * Called when user clicked an account
     * @param account selected account.
     */
    public void onAccountClicked( SocialAccount account);
}
