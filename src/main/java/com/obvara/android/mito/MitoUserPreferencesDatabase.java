/*
 * Typed wrapper over a private SharedPreferences file that holds per-user flags and a photo
 * quality value. Boolean reads default to false, except keep-me-updated, which defaults to true;
 * photo quality defaults to 1.0. Each setter writes a single key and commits it at once.
 */
package com.obvara.android.mito;

import android.content.Context;
import android.content.SharedPreferences;

public class MitoUserPreferencesDatabase {

    private final SharedPreferences mSharedPrefrences;

    private final static String USER_PREFERENCE_DB_EVP = "user_preference_db_evp";

    private final static String IS_PRO_ACCOUNT = "is_pro_account";
    private final static String USE_SHORT_URL = "use_short_url";
    private final static String LONG_TWEETS = "long_tweets";
    private final static String KEEP_ME_UPDATED = "keep_me_updated";
    private final static String TWITTER_TEXT_SHORTENER = "twitter_text_shortener";

    private final static String PHOTO_QUALITY = "photo_quality";

    /**
     * Public so callers can compare against the value getPhotoQuality returns when no quality was
     * ever stored.
     */
    public static final float DEFAULT_PHOTO_QUALITY = 1.0f;

    public MitoUserPreferencesDatabase(Context appContext) {
        mSharedPrefrences =  appContext.getSharedPreferences(USER_PREFERENCE_DB_EVP, Context.MODE_PRIVATE);
    }

    /**
     * Unset flags read as false.
     */
    private boolean getValue(final String key) {
        return getValue(key, false);
    }

    private boolean getValue(final String key, boolean defaultValue) {
        boolean value = mSharedPrefrences.getBoolean(key, defaultValue);
        return value;
    }

    private void setValue(final String key, boolean value) {
        SharedPreferences.Editor edit = mSharedPrefrences.edit();
        edit.putBoolean(key, value);
        // commit writes synchronously, blocking the calling thread, and its success result is
        // ignored.
        edit.commit();
    }


    private void setValue(final String key, float value) {
        SharedPreferences.Editor edit = mSharedPrefrences.edit();
        edit.putFloat(key, value);
        edit.commit();
    }

    /**
     * Reading a key that was stored under another type throws ClassCastException, so each key must
     * keep one type.
     */
    private float getValue(final String key, float defaultValue) {
        float value = mSharedPrefrences.getFloat(key, defaultValue);
        return value;
    }

    public void setIsProAccount(boolean isProAccount) {
        setValue(IS_PRO_ACCOUNT, isProAccount);
    }
    public boolean isProaccount() {
        return getValue(IS_PRO_ACCOUNT);
    }

    public boolean isUseShortURL() {
        return getValue(USE_SHORT_URL);
    }

    public void setUseShortURL(boolean useShortUrl) {
        setValue(USE_SHORT_URL, useShortUrl);
    }

    public boolean isLongTweets() {
        return getValue(LONG_TWEETS);
    }

    public void setLongTweets(boolean longTweets) {
        setValue(LONG_TWEETS, longTweets);
    }

    public boolean isKeepMeUpdated() {
        // Defaults to true, so a user who never chose is treated as opted in.
        return getValue(KEEP_ME_UPDATED, true);
    }

    public void setKeepMeUpdated(boolean keepMeUpdated) {
        setValue(KEEP_ME_UPDATED, keepMeUpdated);
    }

    public boolean hasTwitterTextShortener() {
        // Only read in this class; with no setter here it stays false unless the key is written
        // elsewhere.
        return getValue(TWITTER_TEXT_SHORTENER);
    }

    public void setPhotoQuality(float photoQuality) {
        setValue(PHOTO_QUALITY, photoQuality);
    }

    public float getPhotoQuality() {
        return getValue(PHOTO_QUALITY, DEFAULT_PHOTO_QUALITY);
    }
}
