/*
 * Returns the shared authentication manager, which is always the lazily created
 * LocalPasswordAuthenticationManager singleton.
 */
package com.obvara.android.obvara.authentication;

import android.content.Context;

public class AuthenticationManagerFactory {

    public static AuthenticationManager getAuthenticationManager(Context context) {
        return LocalPasswordAuthenticationManager.getInstance(context);
    }
}
