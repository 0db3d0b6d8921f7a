/*
 * Keeps two app-wide flags, first start-up and password authentication, in a private
 * shared-preferences file, through a lazily created single instance whose getters and setters read
 * and write that file directly.
 */
package com.obvara.android.mito.helpers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * This Class helps handle actions and data across the app.
 * 
 */
public class AppHelper {
	
	private static final String SHARED_PREFRERENCE_KEY = "sharedPreferenceObvaraKey";
	private static final String KEY_FIRST_TIME = "firstTime";
	private static final String KEY_PASSWORD_AUTH = "passwordAuth";

	private static AppHelper instance = null;
	private SharedPreferences sharePref;

	private AppHelper(final Context applicationContext) {
		sharePref = applicationContext.getSharedPreferences(SHARED_PREFRERENCE_KEY, Context.MODE_PRIVATE);
	}

	/**
	 * Singleton implementation
	 * 
	 * @param applicationContext
	 */
	public static AppHelper getInstance(final Context applicationContext) {
		// Double-checked creation means the first caller's context opens the preferences file, and
		// contexts passed on later calls are ignored.
		if (instance == null) {
			synchronized (AppHelper.class) {
				if (instance == null) {
					instance = new AppHelper(applicationContext);
				}
			}
		}
		return instance;
	}
	
	public void setUpMitoEngine(final String oAuthAccessToken) {
	}

	/**
	 * Writes back the same values the getters return when a key is absent, so a reset looks like a
	 * fresh install.
	 */
	public void resetToDefaults() {
		setFirstStartUpFlag(true);
		setUsingPasswordAuthentication(false);
		
	}
	
	public boolean isFirstStartUp() {
		return sharePref.getBoolean(KEY_FIRST_TIME, true);
	}

	public void setFirstStartUpFlag(final boolean firstChoiceFlag) {
		// commit blocks the caller until the value is written to disk.
		sharePref.edit().putBoolean(KEY_FIRST_TIME, firstChoiceFlag).commit();
	}

	public boolean isUsingPasswordAuthentication() {
		return sharePref.getBoolean(KEY_PASSWORD_AUTH, false);
	}

	public void setUsingPasswordAuthentication(final boolean flag) {
		sharePref.edit().putBoolean(KEY_PASSWORD_AUTH, flag).commit();
	}
}
