/*
 * Holds static helpers that report the app's version name and compare the device's API level with
 * fixed thresholds. Each check reads Build.VERSION.SDK_INT at call time, so no state is kept.
 */
package com.obvara.android.obvara.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

public class VersionUtils {
    /**
     * The private constructor prevents instantiation; all members are static.
     */
    private VersionUtils() {
    }

    /**
     * Returns "" when the package manager can't find this app's own package, after logging the
     * error.
     */
    public static String getAppVersion(final Context context) {
        String version = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("OBVARA ANDROID ", "Caught Exception", e);
            Crashlytics.getInstance().core.logException(e);
        }
        return version;
    }

    /**
     * The fixed thresholds below are the API levels of the named releases, e.g. Froyo is 8 and
     * Lollipop is 21.
     */
    public static boolean hasFroyoOrGreater() {
        return Build.VERSION.SDK_INT >= 8;
    }

    public static boolean hasGingerbreadOrGreater() {
        return Build.VERSION.SDK_INT >= 9;
    }

    public static boolean hasHoneycombOrGreater() {
        return Build.VERSION.SDK_INT >= 11;
    }

    public static boolean hasIceCreamSandwichOrGreater() {
        return Build.VERSION.SDK_INT >= 14;
    }

    public static boolean hasJellyBeanOrGreater() {
        return Build.VERSION.SDK_INT >= 16;
    }

    public static boolean hasJellyBeanMR2OrGreater() {
        return Build.VERSION.SDK_INT >= 18;
    }

    /**
     * Generic form of the checks, e.g. hasVersionOrGreater(19) gives the same answer as
     * hasKitKatOrGreater().
     */
    public static boolean hasVersionOrGreater(int version) {
        return Build.VERSION.SDK_INT >= version;
    }

    public static boolean hasHoneycombMR1OrGreater() {
        return Build.VERSION.SDK_INT >= 12;
    }

    //Android 4.4
    public static boolean hasKitKatOrGreater() {
        return Build.VERSION.SDK_INT >= 19;
    }

    /**
     * Exact match, so it is true only on API 19 and false on 20 and above.
     */
    public static boolean isKitKat() {
        return Build.VERSION.SDK_INT == 19;
    }

    public static boolean hasLollipopOrGreater() {
        return Build.VERSION.SDK_INT >= 21;
    }
}
