/*
 * Declares one accessor that returns the SocialAccount an implementer holds.
 */
package com.obvara.android.obvara.widgets;

import com.obvara.android.obvara.model.socialaccounts.SocialAccount;

public interface SocialAccountContainer {
    public SocialAccount getSocialAccount();
}
