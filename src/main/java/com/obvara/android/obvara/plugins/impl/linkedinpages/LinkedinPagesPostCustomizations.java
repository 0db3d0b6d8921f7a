/*
 * Post customizations for a LinkedIn pages account that add nothing to the base class except
 * narrowing getSocialAccount to LinkedinPagesAccount.
 */
package com.obvara.android.obvara.plugins.impl.linkedinpages;

import android.content.Context;

import com.obvara.android.obvara.model.socialaccounts.LinkedinPagesAccount;
import com.obvara.android.obvara.model.socialaccounts.SocialAccount;
import com.obvara.android.obvara.post.MitoNetworkPostCustomizations;

public class LinkedinPagesPostCustomizations extends MitoNetworkPostCustomizations {

    public LinkedinPagesPostCustomizations(Context context, SocialAccount socialAccount) {
        super(context, socialAccount);
    }

    @Override
    public LinkedinPagesAccount getSocialAccount() {
        // Throws ClassCastException if the account is of another type.
        return (LinkedinPagesAccount)mSocialAccount;
    }
}
