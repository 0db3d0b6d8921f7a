/*
 * Pinterest post settings that add nothing to the base class beyond narrowing the stored account
 * to PinterestAccount.
 */
package com.obvara.android.obvara.plugins.impl.pinterest;

import android.content.Context;

import com.obvara.android.obvara.model.socialaccounts.PinterestAccount;
import com.obvara.android.obvara.model.socialaccounts.SocialAccount;
import com.obvara.android.obvara.post.MitoNetworkPostCustomizations;

public class PinterestPostCustomizations extends MitoNetworkPostCustomizations {
    public PinterestPostCustomizations(Context context, SocialAccount account) {
        super(context, account);
    }

    @Override
    public PinterestAccount getSocialAccount(){
        // Throws ClassCastException if the account given to the constructor is not a
        // PinterestAccount.
        return (PinterestAccount) mSocialAccount;
    }
}
