/*
 * Tumblr post settings that add nothing to the base class beyond narrowing the stored account to
 * TumblrAccount.
 */
package com.obvara.android.obvara.plugins.impl.tumblr;

import android.content.Context;

import com.obvara.android.obvara.model.socialaccounts.SocialAccount;
import com.obvara.android.obvara.model.socialaccounts.TumblrAccount;
import com.obvara.android.obvara.post.MitoNetworkPostCustomizations;

public class TumblrPostCustomizations extends MitoNetworkPostCustomizations {
    public TumblrPostCustomizations(Context context, SocialAccount account) {
        super(context, account);
    }

    @Override
    public TumblrAccount getSocialAccount(){
        // Throws ClassCastException if the account given to the constructor is not a
        // TumblrAccount.
        return (TumblrAccount) mSocialAccount;
    }
}
