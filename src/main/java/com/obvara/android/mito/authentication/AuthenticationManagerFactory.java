package com.obvara.android.mito.authentication;

import android.content.Context;

import com.obvara.android.mito.helpers.AppHelper;

/**
 * Chooses the authentication manager implementation.
 *
 */
public class AuthenticationManagerFactory {
	/**
	 * The flag is read again on every call, so the implementation returned can differ between
	 * calls if AppHelper's setting changes.
	 */
	public static AuthenticationManager getAuthenticationManager(Context c) {
	    return usePasswordForAuthentication(c) ? PasswordAuthenticationManager.getInstance(c) : 
    		LocalPasswordAuthenticationManager.getInstance(c);
	}
	
	/**
	 * Method to check the use of Password Authentication
	 *
	 * @param c
	 * @return true if password authentication is used
	 */
    public static boolean usePasswordForAuthentication (Context c) {
    	// Flag to use password for Login
    	return AppHelper.getInstance(c).isUsingPasswordAuthentication();
    }
}
