package com.obvara.android.mito.util;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

import org.json.JSONException;
import org.json.JSONObject;
import com.obvara.android.obvara.util.MitoUtils;

public class JSONEvpObject extends JSONObject {

    /***
     * Devuelve un String desde un objeto JSON.
     * Si la clave no se encontrara, devuelve un null.
     */
    public String getStringOrNull(String key) {
        String value = null;
        try {
            value = getString(key);
        }catch (JSONException e){
            Log.e(MitoUtils.LOG_TAG, MitoUtils.ERROR_TAG, e);
            Crashlytics.logException(e);
        }
        return value;
    }
}
