/*
 * Holds post customizations for Google+ Pages, adding nothing to its base except narrowing
 * getSocialAccount to GooglePlusAccount, which throws ClassCastException for another account type.
 */
package com.obvara.android.obvara.plugins.impl.googlepluspages;

import android.content.Context;

import com.obvara.android.obvara.model.socialaccounts.GooglePlusAccount;
import com.obvara.android.obvara.model.socialaccounts.SocialAccount;
import com.obvara.android.obvara.post.MitoNetworkPostCustomizations;

public class GooglePlusPagesPostCustomizations extends MitoNetworkPostCustomizations {

    public GooglePlusPagesPostCustomizations(Context context, SocialAccount socialAccount) {
        super(context, socialAccount);
    }

    @Override
    public GooglePlusAccount getSocialAccount() {
        return (GooglePlusAccount) mSocialAccount;
    }
}
