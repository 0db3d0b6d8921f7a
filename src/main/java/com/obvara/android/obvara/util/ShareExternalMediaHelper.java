/*
 * Converts data shared into the app through an Intent into MediaObjects. Images and videos arrive
 * as an EXTRA_STREAM Uri. Content Uris are resolved to a file path through MediaStore, and a
 * rotated image may be re-saved as JPEG first. Text arrives as EXTRA_TEXT and is scanned for URLs,
 * and the first youtu.be link becomes a YouTube media object. Every handler catches its own
 * exceptions, logs them to Crashlytics and returns null, so callers only need to check for null.
 */
package com.obvara.android.obvara.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.obvara.android.obvara.helpers.ImageHelper;
import com.obvara.android.obvara.helpers.URLHelper;
import com.obvara.android.obvara.model.search.YouTubeResultHolder;
import com.obvara.android.obvara.post.MediaObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShareExternalMediaHelper {

    /**
     * Reads the DATA column of the first row. Any failure, including an empty cursor where
     * moveToFirst fails and getString then throws, returns null.
     */
    public static String getRealPathFromURI(final Context context, final Uri contentUri) {
        Cursor cursor = null;
        try {
            final String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(columnIndex);
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns null when there is no stream extra, when the Uri resolves to an http path, or when
     * the path can't be obtained.
     */
    public static MediaObject handleSharedImage(final Context mContext, final Intent intent) {
        MediaObject mediaObject = null;
        try {
            final Uri thumbnailUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (thumbnailUri == null) {
                return null;
            }
            final Uri tmp = Uri.parse(thumbnailUri.toString());

            String newUri;
            if ("content".equals(tmp.getScheme())) {
                newUri = getRealPathFromURI(mContext, tmp);
            } else {
                newUri = tmp.getPath();
            }

            // Remote (http) paths are not handled here
            if (newUri == null || !newUri.startsWith("http")) {
                int rotation = ImageHelper.getBitmapRotation(newUri);
                // A rotated image is re-saved as JPEG only when it isn't already under the app's
                // album folder, so an earlier saved copy is used as it is.
                if (rotation != 0 && newUri != null && !newUri.contains(
                        ImageHelper.getAlbumStorageDir(ImageHelper.getAlbumName(mContext)).toString())) {
                    newUri = ImageHelper.saveImageAsJPEG(newUri);
                }
                if (newUri == null) return null;
                final Uri localUri = Uri.parse(newUri);
                newUri = localUri.getPath();

                mediaObject = MediaObject.makeLocalMediaObject(MediaObject.MediaType.LOCAL_PHOTO, newUri);
            }
        } catch (Exception e) {
            Log.e("OBVARA ANDROID ", "Caught Exception", e);
            Crashlytics.getInstance().core.logException(e);
        }

        return mediaObject;
    }

    /**
     * Unlike the image handler, every Uri goes through the MediaStore lookup whatever its scheme.
     * An unresolvable path ends in the catch, and null is returned.
     */
    public static MediaObject handleSharedVideo(final Context mContext, final Intent intent) {
        MediaObject mediaObject = null;
        try {
            final Uri thumbnailUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (thumbnailUri != null) {
                final Uri tmp = Uri.parse(thumbnailUri.toString());

                String newUri = getRealPathFromURI(mContext, tmp);
                final Uri localUri = Uri.parse(newUri);
                newUri = localUri.getPath();

                mediaObject = MediaObject.makeLocalMediaObject(MediaObject.MediaType.LOCAL_VIDEO, newUri);
            }
        } catch (Exception e) {
            Log.e("OBVARA ANDROID ", "Caught Exception", e);
            Crashlytics.getInstance().core.logException(e);
        }

        return mediaObject;
    }

    /**
     * Returns a YouTube media object for the first youtu.be link found, otherwise null, including
     * when there is no EXTRA_TEXT.
     */
    public static MediaObject handleSharedText(final Intent intent) {
        MediaObject mediaObject = null;
        try {
            String messageText = intent.getStringExtra(Intent.EXTRA_TEXT);
            if (messageText == null) {
                return null;
            }
            // Matches an optional "(" and optional http(s) scheme followed by a dotted host-like
            // token, so bare domains like "youtu.be/abc123" also match.
            final String urlPattern = "\\(?\\b(https://|http://)?([-A-Za-z0-9]*\\.[-A-Za-z0-9+&@#/%?=~_()|!:,.;]*[-A-Za-z0-9+&@#/%=~_()|])";
            final Pattern pattern = Pattern.compile(urlPattern);
            final Matcher matcher = pattern.matcher(messageText);

            while (matcher.find()) {
                String smallerUrl = matcher.group();
                smallerUrl = URLHelper.getMinimunURL(smallerUrl);
                // The text is rewritten with the shortened URL before the check, so the title
                // below strips the shortened form.
                messageText = messageText.replace(matcher.group(), smallerUrl);
                String id;
                // Check if youtube
                if (smallerUrl.contains("youtu.be")) {
                    // The id is everything after the last slash, e.g. "youtu.be/abc123" gives
                    // "abc123". For "Watch youtu.be/abc123", the title and description become
                    // "Watch ".
                    id = smallerUrl.substring(smallerUrl.lastIndexOf("/") + 1, smallerUrl.length());

                    YouTubeResultHolder holder = new YouTubeResultHolder(id, smallerUrl);

                    String title = messageText.replace(smallerUrl, "");
                    holder.setThumbnailUrl("");
                    holder.setTitle(title);
                    holder.setDescription(title);
                    return MediaObject.makeInternetMediaObject(holder);

                }
            }

        } catch (Exception e) {
            Log.e("OBVARA ANDROID ", "Caught Exception", e);
            Crashlytics.getInstance().core.logException(e);
        }

        return mediaObject;
    }


}
