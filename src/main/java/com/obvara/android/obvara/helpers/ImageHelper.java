/*
 * Static bitmap and file helpers for photos: scaling by explicit target sizes, turning EXIF
 * orientation into degrees of rotation, picking an album directory, and re-encoding a photo file
 * as a smaller JPEG. saveImageAsJPEG combines decoding, getBitmapRotation and compression, writes
 * the result next to the source file, and returns its path.
 */
package com.obvara.android.obvara.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.obvara.android.obvara.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageHelper {

    private static final String CAMERA_DIR = "/dcim/";

    /**
     * Scales each axis separately, so aspect ratio is kept only when the targets keep it; e.g. a
     * 200x100 bitmap with newHeight 50 and newWidth 100 gets factors 0.5 and 0.5. The height
     * argument comes before the width.
     */
    public static Bitmap getResizedBitmap(final Bitmap bm, final int newHeight, final int newWidth) {
        final int width = bm.getWidth();
        final int height = bm.getHeight();
        final float scaleWidth = ((float) newWidth) / width;
        final float scaleHeight = ((float) newHeight) / height;
        final Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);

        return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
    }

    /**
     * Only the three pure rotation tags map to 90, 180 or 270; mirrored orientations, a missing
     * tag and read errors all give 0.
     */
    public static int getBitmapRotation(final String filename) {
        final int orientation = getExifOrientation(filename);
        final int rotate;
        switch(orientation){
            case ExifInterface.ORIENTATION_ROTATE_90 :
                rotate = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotate = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotate = 270;
                break;
            default:
                rotate = 0;
        }
        return rotate;
    }

    /**
     * Returns ORIENTATION_NORMAL when the file has no orientation tag, and 0 when the file can't
     * be read.
     */
    private static int getExifOrientation(final String src) {
        int orientation = 0;
        try {
            final ExifInterface exifInterface = new ExifInterface(src);
            orientation = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            Log.e("OBVARA ANDROID ", "Caught Exception", e);
            Crashlytics.getInstance().core.logException(e);
        }

        return orientation;
    }

    /**
     * On API 8 and above the path is built as the external storage root, then "/dcim/", then the
     * album name.
     */
    public static File getAlbumStorageDir(final String albumName) {
        if (Build.VERSION.SDK_INT >= 8) {
            return new File(Environment.getExternalStorageDirectory() + CAMERA_DIR + albumName);
        } else {
            return new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES), albumName);
        }
    }

    public static String getAlbumName(final Context context) {
        return context.getString(R.string.album_name);
    }

    /**
     * Returns the path of the new JPEG, or null on any failure, including a file that doesn't
     * decode, since a null bitmap throws at getWidth and is caught below.
     */
    public static String saveImageAsJPEG(final String photoPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Each side shrinks by about this factor, e.g. a 4000x3000 photo decodes at 500x375, which
        // keeps memory use low.
        options.inSampleSize = 8; //Downsizing 1/8
        options.inJustDecodeBounds = false;

        try {
            FileInputStream is = new FileInputStream(photoPath);
            Bitmap bitmap = BitmapFactory.decodeStream(new BufferedInputStream(is), null, options);
            is.close();

            final int srcWidth = bitmap.getWidth();
            final int srcHeight = bitmap.getHeight();
            final int rotate = getBitmapRotation(photoPath);


            Matrix matrix = new Matrix();
            // The EXIF rotation is applied to the pixels so the saved JPEG displays upright
            // without relying on its own orientation tag.
            if (rotate == 90 || rotate == 180 || rotate == 270) {
                matrix.postRotate(rotate);
            }
            matrix.postScale(1f, 1f);

            Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, srcWidth, srcHeight, matrix, true);

            // The output goes beside the source, e.g. "/x/a.png" becomes "/x/a.jpg" and then
            // "/x/a-1.jpg"; a ".jpg" source gets the same "-1" suffix.
            final String newNameFirstPhoto = photoPath.replace(".png", ".jpg").replace(".jpg", "-1.jpg");

            FileOutputStream out = new FileOutputStream(newNameFirstPhoto);
            // Written at quality 90 of 100.
            rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();

            return newNameFirstPhoto;
        } catch (Exception e) {
            Log.e("OBVARA ANDROID ", "Caught Exception", e);
            Crashlytics.getInstance().core.logException(e);
        }

        return null;
    }
}
