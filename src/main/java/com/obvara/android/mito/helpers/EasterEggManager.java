package com.obvara.android.mito.helpers;

import android.content.Context;

import com.obvara.android.obvara.authentication.AuthenticationManager;
import com.obvara.android.obvara.authentication.AuthenticationManagerFactory;

/**
 * This class is used for easter eggs.
 * 
 */
public class EasterEggManager {

	/**
	 * This is a easter egg trigger helper method.
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isAllowedUser(final Context context) {
		boolean allowUser = false;
		final AuthenticationManager authenticationManager = AuthenticationManagerFactory
				.getAuthenticationManager(context);
		final String email = authenticationManager.getUser().getEmail();
		if (email != null) {
			allowUser = email.endsWith("@staff.example");
			allowUser |= authenticationManager.isUserInDebug();
		}
		return allowUser;
	}
}
