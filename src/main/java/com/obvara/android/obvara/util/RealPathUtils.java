/*
 * Resolves a content Uri to a file path and MIME type through MediaStore and returns both in a
 * MediaPojo together with the Uri. There are two methods. The API 19 one handles document Uris by
 * looking the id up in the external images table, and handles other Uris with a CursorLoader. The
 * other method always uses the CursorLoader. Both read only the first row of the cursor and close
 * the cursor in a finally block.
 */
package com.obvara.android.obvara.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.obvara.android.obvara.model.MediaPojo;

public class RealPathUtils {
    /**
     * Path and MIME type start as "" and keep that value if the cursor has no rows.
     */
    @SuppressLint("NewApi")
    public static MediaPojo getRealPathFromURI_API19(final Context context, final Uri uri) {
        final MediaPojo result = new MediaPojo();
        result.setUri(uri);
        Cursor cursor = null;
        String filePath = "";
        String mimetype = "";
        try {

            // A document Uri carries a "type:id" document id, e.g. "image:42" gives id "42". An id
            // with no colon makes the split index throw, which the catch below handles.
            if (DocumentsContract.isDocumentUri(context, uri)) {
                String wholeID = DocumentsContract.getDocumentId(uri);

                // Split at colon, use second item in the array
                String id = wholeID.split(":")[1];
                String[] column = {MediaStore.Images.Media.DATA};

                // where id is equal to
                String sel = MediaStore.Images.Media._ID + "=?";

                // The query runs only against external images with a null projection, so every
                // column comes back, and the DATA index is looked up from the result.
                cursor = context.getContentResolver()
                        .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                null, sel, new String[]{id}, null);
                int columnIndex = cursor.getColumnIndex(column[0]);

                if (cursor.moveToFirst()) {
                    mimetype = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE));
                    filePath = cursor.getString(columnIndex);
                }
            } else {
                // loadInBackground runs the query on the calling thread. getColumnIndexOrThrow
                // throws if the provider has no DATA column, and that exception is caught below.
                CursorLoader cursorLoader = new CursorLoader(context, uri, null, null, null, null);
                cursor = cursorLoader.loadInBackground();
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
                if (cursor.moveToFirst()) {
                    filePath = cursor.getString(column_index);
                    mimetype = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE));
                }
            }
            result.setPath(filePath);
            result.setMimetype(mimetype);
        } catch (Exception e) {
            Log.e("OBVARA ANDROID ", "Caught Exception", e);
            Crashlytics.getInstance().core.log(Log.ERROR, "OBVARA ANDROID ", "Uri: " + uri.toString());
        } finally {

            if (cursor != null) {
                cursor.close();
            }

        }

        return result;
    }

    /**
     * Unlike the API 19 method, this one has no catch, so query errors reach the caller; the
     * finally block still closes the cursor.
     */
    @SuppressLint("NewApi")
    public static MediaPojo getRealPathFromURI_API11to18(final Context context, final Uri contentUri) {
        final MediaPojo result = new MediaPojo();
        result.setUri(contentUri);
        String filePath = "";
        String mimetype = "";
        Cursor cursor = null;
        CursorLoader cursorLoader = new CursorLoader(context, contentUri, null, null, null, null);
        try {
            cursor = cursorLoader.loadInBackground();
            // An empty cursor leaves path and MIME type as "".
            if (cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                filePath = cursor.getString(column_index);
                mimetype = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        result.setMimetype(mimetype);
        result.setPath(filePath);
        return result;
    }
}
