package com.obvara.android.obvara.util;

import android.content.Context;
import android.util.TypedValue;

import java.util.Set;

import org.json.JSONArray;

/**
 * Small conversions shared by screens.
 */
public class MitoUtils {

    public static final String LOG_TAG = "OBVARA ANDROID ";
    public static final String ERROR_TAG = "Caught Exception";

    public static float dipToPixels(Context context, float dipValue) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue,
                context.getResources().getDisplayMetrics());
    }

    /**
     * The values as a JSON array text, e.g. granted permissions as ["email","public_profile"];
     * SelectPageFragment reads it back as a JSONArray.
     */
    public static String getStringFromList(Set<String> values) {
        return new JSONArray(values).toString();
    }
}
