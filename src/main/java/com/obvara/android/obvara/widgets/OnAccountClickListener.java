/*
 * Declares a callback that receives the SocialAccount that was clicked.
 */
package com.obvara.android.obvara.widgets;

import com.obvara.android.obvara.model.socialaccounts.SocialAccount;

public interface OnAccountClickListener {
    public void onAccountClick(SocialAccount socialAccount);
}
