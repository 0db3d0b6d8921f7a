/*
 * Holds shared log tags and the text encoding name, and builds a date-time formatter in the device
 * locale.
 */
package com.obvara.android.mito.util;

import android.content.Context;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class MitoUtils {

    //TAGS
    public static final String LOG_TAG="OBVARA ANDROID ";
    public static final String ERROR_TAG = "Caught Exception";

    //DATA
    public final static String ENCODING = "UTF-8";

    /**
     * A new SimpleDateFormat is created on each call, and it is not thread-safe. The pattern gives
     * the full weekday, a two-digit day, the full month name, a four-digit year and 12-hour time
     * with an AM/PM marker.
     */
    public static Format getDateFormatter(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return new SimpleDateFormat("EEEE, dd MMMM yyyy, hh:mm a", locale);
    }
}
