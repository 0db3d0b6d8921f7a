/*
 * Keeps a locally generated random password in the shared authentication store, so password checks
 * work without one chosen by the user. The constructor and removeAllInformation both make sure a
 * password exists, creating a UUID string when none is stored. setPassword and isValidPassword
 * write and read it under their own key.
 */
package com.obvara.android.mito.authentication;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.util.UUID;

public class LocalPasswordAuthenticationManager
	extends PasswordAuthenticationManager {
	/**
	 * A singleton separate from the base class's, so getInstance here returns this subtype.
	 */
	private static LocalPasswordAuthenticationManager instance;
	
	public LocalPasswordAuthenticationManager(Context c) {
		super(c);
		String localPassword = getPassword();
		if (localPassword == null || localPassword.equals("")) {
			localPassword = generateRandomPassword();
			setPassword(localPassword);
		}
	}
	
	public static LocalPasswordAuthenticationManager getInstance(Context c) {
		if (instance == null) {
			synchronized (LocalPasswordAuthenticationManager.class) {
				if (instance == null) {
					instance = new LocalPasswordAuthenticationManager(c);
				}
			}
		}
		
		return instance;
	}
	
	private String generateRandomPassword() {
		String newPassword = UUID.randomUUID().toString();
		return newPassword;
	}

	@Override
	public void removeAllInformation() {
		super.removeAllInformation();
		removePassword();
		// A fresh random password replaces the removed one, so validation still has a value after
		// a reset.
		String localPassword = generateRandomPassword();
		setPassword(localPassword);
	}
	
	@Override
	public boolean setPassword(String password) {
		boolean retVal = false;
		try {
			// saveString deletes the key for null or empty input; isValidPassword then returns
			// false for every input.
			saveString("k0", password);
			retVal = true;
		}catch (Exception e){
			Log.e("OBVARA ANDROID ", "Caught Exception",e);
			Crashlytics.logException(e);
		}
		return retVal;
	}

	@Override
	public boolean isValidPassword(String password) {
		try {
			if (getString("k0") != null) {
				return getString("k0").equals(password);
			}
		}catch (Exception e){
			Log.e("OBVARA ANDROID ", "Caught Exception",e);
			Crashlytics.logException(e);
		}
		return false;
	}
}
