package com.obvara.android.obvara.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;

import java.util.Set;

/**
 * Small conversions shared by screens.
 */
public class MitoUtils {

    public static float dipToPixels(Context context, float dipValue) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Joins the values with commas, e.g. granted permissions as "email,public_profile".
     */
    public static String getStringFromList(Set<String> values) {
        return TextUtils.join(",", values);
    }
}
