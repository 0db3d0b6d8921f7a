package com.obvara.android.obvara.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

/**
 * Files for camera captures and their registration in the device gallery.
 */
public class MediaUtils {

    /**
     * Asks the media scanner to add the file to the gallery.
     */
    public static void addMediaToGallery(File file, Activity activity) {
        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }

    /**
     * A new file in the public pictures folder (IMG_<millis>.jpg). Its one caller asks for
     * MediaObject.MediaType.LOCAL_PHOTO.
     */
    public static Uri getOutputMediaFileUri(String mediaTypeName) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        return Uri.fromFile(new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg"));
    }
}
