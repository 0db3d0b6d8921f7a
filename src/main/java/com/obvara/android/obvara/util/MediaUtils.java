package com.obvara.android.obvara.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.obvara.android.obvara.post.MediaObject;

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
     * A new file in the public pictures folder (IMG_<millis>.jpg) for the name of
     * MediaObject.MediaType.LOCAL_PHOTO, in the movies folder (VID_<millis>.mp4) for any other.
     */
    public static Uri getOutputMediaFileUri(String mediaTypeName) {
        boolean photo = MediaObject.MediaType.LOCAL_PHOTO.name().equals(mediaTypeName);
        File dir = Environment.getExternalStoragePublicDirectory(
                photo ? Environment.DIRECTORY_PICTURES : Environment.DIRECTORY_MOVIES);
        dir.mkdirs();
        String name = (photo ? "IMG_" : "VID_") + System.currentTimeMillis() + (photo ? ".jpg" : ".mp4");
        return Uri.fromFile(new File(dir, name));
    }
}
