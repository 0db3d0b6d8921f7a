/*
 * Builds the intent that opens a detail screen for one media object. It picks the target activity
 * from the object's type id and attaches the add and remove permission flags plus the object
 * itself. The Flickr preview, for one, reads those extras back and answers with
 * ADD_MEDIA_OBJECT_RESULT or DELETE_MEDIA_OBJECT_RESULT as its result code.
 */
package com.obvara.android.obvara.ui.media;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.obvara.android.obvara.ui.media.external.FlickrImagePreviewActivity;
import com.obvara.android.obvara.ui.media.external.GroovesharkAudioPreviewActivity;
import com.obvara.android.obvara.ui.media.external.YouTubeVideoPreviewActivity;
import com.obvara.android.obvara.ui.media.local.LocalMediaPreviewActivity;
import com.obvara.android.obvara.ui.media.local.ViewImageActivity;
import com.obvara.android.mito.post.MitoMediaObject;

public class IntentMediaBuilder {

	/**
	 * These serve as activity result codes in place of RESULT_OK, so the caller tells an add from
	 * a delete by the code itself.
	 */
	public static final int ADD_MEDIA_OBJECT_RESULT = 8;
	public static final int DELETE_MEDIA_OBJECT_RESULT = 7;
	public static final int SHOW_MEDIA_DETAIL_REQUEST_CODE = 5;

	public static final String CAN_ADD_MEDIA = "CAN_ADD_MEDIA";
	public static final String CAN_REMOVE_MEDIA = "CAN_REMOVE_MEDIA";

	/**
	 * Returns null when media is null or its type has no id, so callers must check before starting
	 * it.
	 */
	public static Intent buildDetailIntent(Context context, MitoMediaObject media, boolean canAddMedia, boolean canDeleteMedia){
		Intent detailActivity = null;
		if(media != null && media.getType().getId() != null){
			detailActivity = new Intent();
			// media type ids: 1 local gallery, 2 internal, 3 Flickr, 4 YouTube, 5 Grooveshark
			switch (media.getType().getId()) {
				case 1:
					detailActivity.setClass(context, ViewImageActivity.class);
					// Local gallery items hold a filesystem path in their URL, so it is wrapped in
					// a file-scheme URI; a path such as /sdcard/a.jpg becomes the URI's path.
					Uri.Builder mediaUriBuilder = new Uri.Builder();
					mediaUriBuilder.scheme("file");
					mediaUriBuilder.path(media.getUrl());
					detailActivity.setData(mediaUriBuilder.build());
					break;

				case 2:
					detailActivity.setClass(context, LocalMediaPreviewActivity.class);
					break;

				case 3:
					detailActivity.setClass(context, FlickrImagePreviewActivity.class);
					break;

				case 4:
					detailActivity.setClass(context, YouTubeVideoPreviewActivity.class);
					break;

				case 5:
					detailActivity.setClass(context, GroovesharkAudioPreviewActivity.class);
					break;
			}

			// Add wins over delete: if both flags are true, only CAN_ADD_MEDIA is set, so the
			// screen is never told to offer both actions. Both extras are always written, never
			// left absent.
			if (canAddMedia) {
				detailActivity.putExtra(CAN_ADD_MEDIA, true);
				detailActivity.putExtra(CAN_REMOVE_MEDIA, false);
			} else if (canDeleteMedia) {
				detailActivity.putExtra(CAN_ADD_MEDIA, false);
				detailActivity.putExtra(CAN_REMOVE_MEDIA, true);
			} else {
				detailActivity.putExtra(CAN_ADD_MEDIA, false);
				detailActivity.putExtra(CAN_REMOVE_MEDIA, false);
			}

			// The object travels as a parcelable under this key, which the preview activity reads
			// back with getParcelableExtra.
			detailActivity.putExtra("mitoMediaObject", media);
		}

		return detailActivity;
	}
}
