// Stand-in for Apptentive 2.x com.apptentive.android.sdk.util.Util (unserved): theme colour helpers.
package com.apptentive.android.sdk.util;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;

/**
 * Colour helpers for the SDK's screens.
 */
public class Util {

    /**
     * @return the colour the context's theme gives the attribute, or 0 when it gives none
     */
    public static int getThemeColor(Context context, int attr) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(attr, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return value.data;
        }
        return 0;
    }

    /**
     * @return the theme's colour for the attribute, else the colour resource
     */
    public static int getThemeColorFromAttrOrRes(Context context, int attr, int colorResId) {
        int color = getThemeColor(context, attr);
        return color != 0 ? color : ContextCompat.getColor(context, colorResId);
    }

    /**
     * @return the foreground colour laid over the background colour by its alpha
     */
    public static int alphaMixColors(int background, int foreground) {
        float fa = Color.alpha(foreground) / 255f;
        float ba = Color.alpha(background) / 255f * (1 - fa);
        float alpha = fa + ba;
        if (alpha == 0) {
            return Color.TRANSPARENT;
        }
        return Color.argb(Math.round(alpha * 255),
                Math.round((Color.red(foreground) * fa + Color.red(background) * ba) / alpha),
                Math.round((Color.green(foreground) * fa + Color.green(background) * ba) / alpha),
                Math.round((Color.blue(foreground) * fa + Color.blue(background) * ba) / alpha));
    }
}
