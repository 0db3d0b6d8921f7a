/*
 * Offers static helpers for photos: scaling a bitmap to exact dimensions, reading a file's EXIF
 * orientation as degrees, locating an album directory on external storage, and re-encoding a photo
 * as a rotated, half-resolution JPEG. saveImageAsJPEG ties them together by calling
 * getBitmapRotation, which in turn calls getExifOrientation.
 */
package com.obvara.android.mito.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.obvara.mito.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * This class is a simple helper to manipulate Bitmaps and straightforward
 * operations with photos.
 */
public class ImageHelper {

	private static final String		CAMERA_DIR	= "/dcim/";

	/**
	 * Resizes a bitmap given the dimensions
	 * 
	 * @param bm
	 * @param newHeight
	 * @param newWidth
	 * @return
	 */
	public static Bitmap getResizedBitmap(final Bitmap bm, final int newHeight, final int newWidth) {
		final int width = bm.getWidth();
		final int height = bm.getHeight();
		// Width and height are scaled independently, so the aspect ratio is not kept, and the
		// parameters come height first. For example, a 200x100 bitmap with newWidth 100 and
		// newHeight 100 gets scales of 0.5 and 1.0.
		final float scaleWidth = ((float) newWidth) / width;
		final float scaleHeight = ((float) newHeight) / height;
		final Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		final Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
		return resizedBitmap;
	}

	/**
	 * Returns the rotation an image based on the orientation
	 * 
	 * @param mImagePath
	 * @return
	 */
	public static int getBitmapRotation(final String mImagePath) {
		int rotation = 0;
		final int orientation = getExifOrientation(mImagePath);
		// Only the three rotate orientations map to degrees. Normal, mirrored and unreadable
		// orientations all yield 0.
		switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				rotation = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				rotation = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				rotation = 270;
				break;
		}
		return rotation;
	}

	/**
	 * Get the exif orientation of the image path
	 * 
	 * @param mImagePath
	 * @return
	 */
	private static int getExifOrientation(final String mImagePath) {
		int orientation = 0;
		try {
			final ExifInterface exif = new ExifInterface(mImagePath);
			// A missing tag reads as ORIENTATION_NORMAL, and an unreadable file leaves 0, so both
			// end up as no rotation.
			orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		} catch (final IOException e) {
			Log.e("OBVARA ANDROID ", "Caught Exception", e);
			Crashlytics.logException(e);
		}
		return orientation;
	}

	/**
	 * Get the album storage default directory
	 * 
	 * @param albumName
	 * @return
	 */
	public static File getAlbumStorageDir(final String albumName) {
		File albumDirectory;
		// API level 8 or later builds the path from the external storage root plus "/dcim/" plus
		// the album name, while lower levels use the public Pictures directory. The directory is
		// not created here.
		if (Build.VERSION.SDK_INT >= 8) {
			albumDirectory = new File(Environment.getExternalStorageDirectory() + CAMERA_DIR + albumName);
		} else {
			albumDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
					albumName);
		}
		return albumDirectory;
	}

	/**
	 * Get the album name
	 * 
	 * @param context
	 * @return
	 */
	public static String getAlbumName(final Context context) {
		return context.getString(R.string.album_name);
	}

	/**
	 * Saves the image as JPEG.
	 * 
	 * @param mCurrentPhotoPath
	 */
	public static String saveImageAsJPEG(final String mCurrentPhotoPath) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// A sample size of 2 halves each dimension while decoding, so a 4000x3000 photo becomes
		// 2000x1500 before rotation.
		options.inSampleSize = 2;
		Bitmap _bitmapPreScale;
		String saveTo = null;
		try {
			final FileInputStream in = new FileInputStream(mCurrentPhotoPath);
			final BufferedInputStream buf = new BufferedInputStream(in);
			_bitmapPreScale = BitmapFactory.decodeStream(buf, null, options);
			buf.close();

			final int originalWidth = _bitmapPreScale.getWidth();
			final int originalHeight = _bitmapPreScale.getHeight();

			final int rotate = getBitmapRotation(mCurrentPhotoPath);
			final Matrix matrix = new Matrix();

			switch (rotate) {
				case 90:
				case 180:
				case 270:
					matrix.postRotate(rotate);
					break;
			}

			matrix.postScale(1f, 1f);

			// A 90 or 270 degree rotation in the matrix swaps the output dimensions, so a
			// 2000x1500 bitmap comes out 1500x2000.
			final Bitmap _bitmapScaled = Bitmap.createBitmap(_bitmapPreScale, 0, 0, originalWidth, originalHeight,
					matrix, true);

			// Turns a .png or .jpg name into a "-1.jpg" sibling and leaves the source file
			// untouched; photo.png becomes photo.jpg and then photo-1.jpg. replace acts on every
			// occurrence in the whole path.
			saveTo = mCurrentPhotoPath.replace(".png", ".jpg");
			saveTo = saveTo.replace(".jpg", "-1.jpg");

			final FileOutputStream os = new FileOutputStream(saveTo);
			_bitmapScaled.compress(Bitmap.CompressFormat.JPEG, 90, os);

			os.flush();
			os.close();

		} catch (final Exception e) {
			Log.e("OBVARA ANDROID ", "Caught Exception", e);
			Crashlytics.logException(e);
			saveTo = null;
		}

		return saveTo;
	}
}
