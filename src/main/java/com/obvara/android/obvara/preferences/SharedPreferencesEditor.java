/*
 * Wraps one SharedPreferences file in private mode, opened by name through the Context. Overloaded
 * methods are chosen by value type. Each valueForKey returns the stored value or the given
 * default. Each setter, remove or clear opens a fresh editor and commits that one change.
 */
package com.obvara.android.obvara.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed key-value access to the private SharedPreferences file of the given name. Every write is
 * committed synchronously. A typed getter must match the type its key was stored with, or
 * SharedPreferences throws ClassCastException.
 */
public class SharedPreferencesEditor {

    private final SharedPreferences sharedPreferences;

    public SharedPreferencesEditor(Context context, String prefsName) {
        sharedPreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public String valueForKey(String key) {
        // Returns null when the key is absent.
        return sharedPreferences.getString(key, null);
    }

    public String valueForKey(String key, String defValue) {
        return sharedPreferences.getString(key, defValue);
    }

    /**
     * The type of the default picks the overload: valueForKey("n", 0) reads an int and
     * valueForKey("n", 0L) a long. A key stored as an int and read with 0L throws.
     */
    public boolean valueForKey(String key, boolean defValue) {
        return sharedPreferences.getBoolean(key, defValue);
    }

    public int valueForKey(String key, int defValue) {
        return sharedPreferences.getInt(key, defValue);
    }

    public long valueForKey(String key, long defValue) {
        return sharedPreferences.getLong(key, defValue);
    }

    public float valueForKey(String key, float defValue) {
        return sharedPreferences.getFloat(key, defValue);
    }

    public void setValueForKey(String key, String value) {
        // Under SharedPreferences rules, putString with a null value acts like remove, so the key
        // disappears.
        sharedPreferences.edit().putString(key, value).commit();
    }

    public void setValueForKey(String key, boolean value) {
        sharedPreferences.edit().putBoolean(key, value).commit();
    }

    public void setValueForKey(String key, int value) {
        sharedPreferences.edit().putInt(key, value).commit();
    }

    public void setValueForKey(String key, long value) {
        sharedPreferences.edit().putLong(key, value).commit();
    }

    public void setValueForKey(String key, float value) {
        sharedPreferences.edit().putFloat(key, value).commit();
    }

    public void removeValueForKey(String key) {
        sharedPreferences.edit().remove(key).commit();
    }

    /**
     * Removes every key of this preferences file.
     */
    public void clear() {
        // Clears only this named file; other preferences files keep their keys.
        sharedPreferences.edit().clear().commit();
    }
}
