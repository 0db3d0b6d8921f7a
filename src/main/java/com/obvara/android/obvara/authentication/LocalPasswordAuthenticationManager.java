/*
 * Extends the basic manager so the access token is stored encrypted with DESEncriptionHelper under
 * a random local password. The password is a UUID string kept in preferences under its own key.
 * The constructor creates it when it is absent, and removeAllInformation creates a new one.
 * saveString and getString intercept only the access-token key: writes encrypt with the current
 * password and reads decrypt with it, while every other key passes through unchanged.
 */
package com.obvara.android.obvara.authentication;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.obvara.android.obvara.helpers.DESEncriptionHelper;

import java.util.UUID;

public class LocalPasswordAuthenticationManager extends BasicAuthenticationManager {
    private static volatile LocalPasswordAuthenticationManager instance;
    protected static final String KEY_PASSWORD_HASH     = "k0";

    public static LocalPasswordAuthenticationManager getInstance(Context context) {
        if (instance == null) {
            synchronized (LocalPasswordAuthenticationManager.class) {
                if (instance == null) {
                    // The application context is stored, so the singleton does not keep a caller's
                    // Activity.
                    instance = new LocalPasswordAuthenticationManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private LocalPasswordAuthenticationManager(Context context) {
        super(context);
        // super has already built the preferences editor, so the password can be read here;
        // getString takes the plain branch for this key.
        String localPassword = getPassword();
        if (localPassword == null || "".equals(localPassword)) {
            setPassword(generateRandomPassword());
        }
    }

    public String getPassword() {
        return getString(KEY_PASSWORD_HASH);
    }

    public void removePassword() {
        userSharedPreferences.removeValueForKey(KEY_PASSWORD_HASH);
    }

    @Override
    protected void saveString(String key, String value) {
        // A null token is also passed to encrypt, while an empty string is written as it is,
        // without encryption.
        if (KEY_ACCESS_TOKEN.equals(key) && (value == null || value.length() != 0)) {
            DESEncriptionHelper helper = new DESEncriptionHelper();
            String localPassword = getString(KEY_PASSWORD_HASH);
            String encryptedToken = helper.encrypt(localPassword, value);
            userSharedPreferences.setValueForKey(KEY_ACCESS_TOKEN, encryptedToken);
        } else {
            userSharedPreferences.setValueForKey(key, value);
        }
    }

    @Override
    protected String getString(String key) {
        String result;
        if (!KEY_ACCESS_TOKEN.equals(key)) {
            result = userSharedPreferences.valueForKey(key);
        } else {
            String encryptedToken = userSharedPreferences.valueForKey(KEY_ACCESS_TOKEN);
            if (encryptedToken != null) {
                DESEncriptionHelper helper = new DESEncriptionHelper();
                // Reading the password key recurses once, through the plain branch.
                String localPassword = getString(KEY_PASSWORD_HASH);
                result = helper.decrypt(localPassword, encryptedToken);
            } else {
                result =  null;
            }
        }

        return result;
    }

    private String generateRandomPassword() {
        return UUID.randomUUID().toString();
    }

    @Override
    public void removeAllInformation() {
        // super clears the whole store, password included, so a fresh password is written
        // afterwards; otherwise the next saveAccessToken would encrypt with a null password.
        super.removeAllInformation();
        removePassword();
        setPassword(generateRandomPassword());
    }

    public boolean setPassword(String newPassword) {
        try {
            // The password key is not the token key, so it is saved unencrypted; false is returned
            // only if storing throws.
            saveString(KEY_PASSWORD_HASH, newPassword);
            return true;
        } catch (Exception e) {
            Log.e("OBVARA ANDROID ", "Caught Exception", e);
            Crashlytics.getInstance().core.logException(e);
            return false;
        }
    }
}
