/*
 * Turns data shared into the app through an Intent into a MitoMediaObject. Image and video streams
 * are resolved from their content URI to a file path, and shared text is searched for a YouTube
 * short link. Each handler catches any exception, logs it to Crashlytics and returns null, so null
 * means nothing usable was shared.
 */
package com.obvara.android.obvara.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.obvara.android.mito.helpers.ImageHelper;
import com.obvara.android.mito.helpers.URLHelper;
import com.obvara.android.mito.model.search.YouTubeSearchResult;
import com.obvara.android.mito.post.MitoMediaObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MainActivityHelper {

	/**
	 * Reads the MediaStore DATA column of the first row. A null cursor, an empty result or a
	 * missing column ends in the catch, and null is returned; the cursor is closed either way.
	 */
	public static String getRealPathFromURI(Context ctx, Uri contentUri) {
		String res = null;
		Cursor cursor = null;
		try {
			String[] proj = { MediaStore.Images.Media.DATA };
			cursor = ctx.getContentResolver().query(contentUri, proj, null, null, null);
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			res = cursor.getString(column_index);
		} catch (Exception e) {
			Crashlytics.logException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return res;
	}

	public static MitoMediaObject handleSharedImage(Context ctx, Intent intent) {
		MitoMediaObject mediaObject = null;
		try {
			Uri imageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
			if (imageUri != null) {
				String mediaUriString = getRealPathFromURI(ctx, Uri.parse(imageUri.toString()));
				// Paths starting with http produce no media object, and a null path throws here,
				// so it also ends as null.
				if (!mediaUriString.startsWith("http")) {
					String mCurrentPhotoPath = mediaUriString;
					// Rotated images outside the app's album folder are re-saved through
					// saveImageAsJPEG, and the returned path replaces the original; images already
					// in that folder keep their path.
					if (ImageHelper.getBitmapRotation(mCurrentPhotoPath) != 0 && !mCurrentPhotoPath.contains(ImageHelper.getAlbumStorageDir(ImageHelper.getAlbumName(ctx)).toString())) {
						mCurrentPhotoPath = ImageHelper.saveImageAsJPEG(mCurrentPhotoPath);
					}
					if (mCurrentPhotoPath != null) {
						Uri newUri = Uri.parse(mCurrentPhotoPath);
						mediaObject = MitoMediaObject.localPhotoFromCamera(newUri);
					}
				}
			}
		} catch (Exception e) {
			Log.e("OBVARA ANDROID ", "Caught Exception", e);
			Crashlytics.logException(e);
		}
		return mediaObject;
	}

	public static MitoMediaObject handleSharedText(Context context, Intent intent) {
		MitoMediaObject mediaObject = null;
		try {
			String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
			if (sharedText != null) {
				// Matches an optional http or https scheme followed by a dotted token such as
				// example.com/path, optionally preceded by an opening parenthesis.
				String regex = "\\(?\\b(https://|http://)?([-A-Za-z0-9]*\\.[-A-Za-z0-9+&@#/%?=~_()|!:,.;]*[-A-Za-z0-9+&@#/%=~_()|])";
				Pattern pattern = Pattern.compile(regex);
				Matcher m = pattern.matcher(sharedText);
				// The matcher keeps scanning the original string while sharedText is rewritten
				// with each shortened URL.
				while (m.find()) {
					String urlStr = m.group();
					String shortUrl = URLHelper.getMinimunURL(urlStr);
					sharedText = sharedText.replace(urlStr, shortUrl);
					// The first short link containing youtu.be becomes the result and stops the
					// loop. Its title and description are the text with that link removed, so the
					// text "see youtu.be/x" with short form youtu.be/x gives "see ".
					if (shortUrl.contains("youtu.be")) {
						YouTubeSearchResult youtubeSearch = new YouTubeSearchResult(shortUrl, shortUrl);
						String textWithoutURL = sharedText.replace(shortUrl, "");
						youtubeSearch.setThumbnailUrl("");
						youtubeSearch.setTitle(textWithoutURL);
						youtubeSearch.setDescription(textWithoutURL);
						mediaObject = MitoMediaObject.youTubeVideoFromSearch(youtubeSearch);
						break;
					}
				}
			}
		} catch (Exception e) {
			Log.e("OBVARA ANDROID ", "Caught Exception", e);
			Crashlytics.logException(e);
		}
		return mediaObject;
	}

	public static MitoMediaObject handleSharedVideo(Context ctx, Intent intent) {
		try {
			Uri videoUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
			if (videoUri != null) {
				// Unlike images, videos get no http or rotation check; whatever path is found is
				// wrapped directly.
				String mediaUriString = getRealPathFromURI(ctx, Uri.parse(videoUri.toString()));
				Uri newUri = Uri.parse(mediaUriString);
				MitoMediaObject mediaObject = MitoMediaObject.localVideoFromCamera(newUri);
				return mediaObject;
			}
		} catch (Exception e) {
			Log.e("OBVARA ANDROID ", "Caught Exception", e);
			Crashlytics.logException(e);
		}
		return null;
	}
}
