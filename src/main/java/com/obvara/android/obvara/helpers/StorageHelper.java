/*
 * Checks whether external storage is mounted and builds a file path for a new photo, in the app's
 * data directory or, when asked and writable, in the public DCIM directory.
 */
package com.obvara.android.obvara.helpers;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;

public class StorageHelper {

    public static boolean isExternalStorageWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * A read-only mount counts as readable but not as writable.
     */
    public static boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    /**
     * Throws NameNotFoundException only if the package lookup for the app's own data directory
     * fails.
     */
    public static String getPathForNewImage(
            final Context context,
            final Bitmap.CompressFormat format,
            final boolean checkExternalStorage
    ) throws PackageManager.NameNotFoundException {
        // The name is the prefix, the current time in milliseconds and the lowercased format name,
        // e.g. JPEG gives a ".jpeg" extension.
        final String photoName = "EVPPhoto_" + System.currentTimeMillis() + "." + format.name().toLowerCase();
        String photoPath = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.dataDir;
        // With the check on but storage not writable, the app data directory is kept as the
        // fallback.
        if (checkExternalStorage) {
            photoPath = (isExternalStorageWritable())
                    ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath()
                    : photoPath;
        }

        return photoPath + File.separator + photoName;
    }

}
