/*
 * Post customizations for a Facebook page account, adding only a getter that returns the account
 * as a FacebookPagesAccount.
 */
package com.obvara.android.obvara.plugins.impl.facebookpages;

import android.content.Context;

import com.obvara.android.obvara.model.socialaccounts.FacebookPagesAccount;
import com.obvara.android.obvara.model.socialaccounts.SocialAccount;
import com.obvara.android.obvara.post.MitoNetworkPostCustomizations;

public class FacebookPagesPostCustomizations extends MitoNetworkPostCustomizations {

    public FacebookPagesPostCustomizations(Context context, SocialAccount mSocialAccount) {
        super(context, mSocialAccount);
    }

    @Override
    public FacebookPagesAccount getSocialAccount() {
        // The cast succeeds only when the object was built with a FacebookPagesAccount; any other
        // account type throws ClassCastException here.
        return (FacebookPagesAccount) mSocialAccount;
    }
}
