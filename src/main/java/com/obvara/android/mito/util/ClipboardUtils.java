/*
 * Copies text to the system clipboard as a plain-text clip labelled with an app string resource.
 * It returns false after logging to Log and Crashlytics if anything throws.
 */
package com.obvara.android.mito.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.obvara.mito.R;
import com.obvara.android.obvara.util.MitoUtils;
import com.obvara.android.obvara.util.VersionUtils;

public class ClipboardUtils {

    public static boolean copyToClipboard(Context context, String textToCopy) {
        boolean success=true;
        try {
            // Below Honeycomb nothing is copied, yet the result stays true.
            if (VersionUtils.hasHoneycombOrGreater()) {
                ClipboardManager clipBoard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText(context.getResources().getString(R.string.obvara), textToCopy);
                clipBoard.setPrimaryClip(clip);
            }
        } catch (Exception e){
            Log.e(MitoUtils.LOG_TAG,MitoUtils.ERROR_TAG,e);
            Crashlytics.logException(e);
            success=false;
        }
        return success;
    }

}
